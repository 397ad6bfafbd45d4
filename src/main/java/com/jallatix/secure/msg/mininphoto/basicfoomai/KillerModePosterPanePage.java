/*
 * Builds a poster editor screen that lays a chosen photo and a decorative frame on a 3:4 canvas
 * sized to the screen width. onCreate sizes the views, records the photo from the launching intent
 * in the shared SelectedStickerStore, and posts a task that fills the bottom strip with frames
 * read from the poster database. Tapping a thumbnail swaps the frame image. Save captures
 * frameLayout to a bitmap and writes it in a SaveImageTask; messageHandler then steps from message
 * 200 to 1500 to open GgooleePosbilyImagePaper with the saved address. Back, from the button or
 * the key, asks for confirmation while photos are selected and then clears the shared stores.
 */
package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selnodex.ad.interstitial.AdRouter;
import com.selnodex.adcache.AdApplication;
import com.selnodex.adcache.AnalyticsEvents;
import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.callback.LifecycleListener;
import com.jallatix.secure.msg.mininphoto.athemagic.ActionTracker;
import com.jallatix.secure.msg.mininphoto.athemagic.FavoriteItem;
import com.jallatix.secure.msg.mininphoto.athemagic.FrameItem;
import com.jallatix.secure.msg.mininphoto.athemagic.ResourceManager;
import com.jallatix.secure.msg.mininphoto.athemagic.SelectedImage;
import com.jallatix.secure.msg.mininphoto.ddemxmain.GgooleePosbilyImagePaper;
import com.jallatix.secure.msg.mininphoto.ddemxmain.SelectedStickerStore;
import com.jallatix.secure.msg.mininphoto.ddemxmain.StickerInflater;
import com.jallatix.secure.msg.mininphoto.ddemxmain.PhotoRotateHelper;
import com.jallatix.secure.msg.mininphoto.helper.BitmapUtils;
import com.jallatix.secure.msg.mininphoto.helper.ConfirmPopup;
import com.jallatix.secure.msg.mininphoto.helper.ImageDbHelper;
import com.jallatix.secure.msg.mininphoto.helper.ImageUtils;
import com.jallatix.secure.msg.mininphoto.helper.TimeLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 海报编辑页：在 3:4 画布上合成所选照片与边框，保存后跳转到结果页。
 */
public class KillerModePosterPanePage extends Activity {

    /**
     * Frame id from the "index" extra; loadFrames compares each database poster id with it to
     * decide which frame goes first.
     */
    private String index;
    public Button saveButton;
    public Button backButton;
    /**
     * Static, so every instance shares these and the most recently created page overwrites them;
     * set in initViews before anything reads them.
     */
    public static int imageWidth;
    public static int imageHeight;
    private FrameLayout frameLayout;              // 外层容器，最终被捕获成图像
    private LinearLayout thumbnailLayout;         // 底部边框缩略图栏
    private LinearLayout contentLayout;           // 背景层（id=content_main）
    private RelativeLayout ornamentLayout;        // 装饰层（id=ornamentImage）
    private ImageView photoFrame;                 // 边框层（id=photoframe_main）
    private RelativeLayout contentRelative;       // 内容区（id=content）
    private List<FrameItem> items;                // 边框列表
    /**
     * Only loadFrames assigns this, and only for "frame"; any value other than "background",
     * including null, makes a tap apply the image to photoFrame.
     */
    private String layerType;                     // "frame" / "background" 两种模式
    /**
     * Written on the AsyncTask's background thread in doSave and read on the main thread when
     * message 1500 builds the result intent.
     */
    private String imageUrl;                      // 保存后的图片地址，传给结果页
    private StickerInflater stickerInflater;
    private Handler handler;
    /**
     * Used both as the top margin and the bottom margin of every thumbnail, converted from dp to
     * pixels.
     */
    private float spacing = 15;                   // 底部缩略图上下边距（dp）
    private int counter = 0;
    /**
     * Guards onStart so the StickerInflater is built once, not again each time the activity
     * returns to the foreground.
     */
    private boolean firstStart = true;
    private int styleId = 0;

    /**
     * Created with the no-argument Handler constructor during field initialisation, so it runs on
     * the thread that builds the activity, the main thread here.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 200:
                // The step to 1500 is scheduled only when a dialog exists; if loadingDialog is
                // null, message 200 does nothing and the page stays put.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    messageHandler.removeMessages(200);
                    // Uses 1500 both as the message code and as the delay in milliseconds, so the
                    // result page opens about 1.5 seconds after the dialog closes.
                    messageHandler.sendEmptyMessageDelayed(1500, 1500);
                }
                break;
            case 1500:
                messageHandler.removeMessages(3000);
                // 跳到结果页，带上保存后的图片地址
                Intent intent = new Intent(KillerModePosterPanePage.this, GgooleePosbilyImagePaper.class);
                intent.putExtra("imgurl", imageUrl);
                startActivity(intent);
                finish();
                // Requested after finish(), so the interstitial is shown over the result page that
                // startActivity just launched.
                AdRouter.getInstance()
                        .showInterstitial(AdApplication.appContext, 0, AnalyticsEvents.POSTER);
                break;
            default:
                break;
            }
        }
    };


    /**
     * Created lazily in the SaveImageTask constructor and never set back to null in this class.
     */
    private LoadingDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_compile_poster);
        // Read before handleIntent posts loadFrames, which calls index.equals on it for each
        // database row.
        index = getIntent().getStringExtra("index");
        MiniPhotoApp.getInstance().addActivity(KillerModePosterPanePage.this);
        handler = new Handler();
        initViews();
        bindListeners();
        handleIntent();
        Log.e("l'';l.a'sd", "as;asd;l: ");
    }

    /**
     * 装配 XML 控件，并按屏幕宽度算出 3:4 的合成页宽高。
     */
    private void initViews() {
        // 1. 合成页目标尺寸：设备宽度的 3:4 比例
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        imageWidth = metrics.widthPixels;
        // Integer division keeps a 3:4 ratio; for a 1080-pixel-wide screen the height is 1080*4/3
        // = 1440, and 1081 gives 4324/3 = 1441.
        imageHeight = imageWidth * 4 / 3;

        // 2. 定尺寸 frameLayout/contentLayout/photoFrame
        frameLayout = (FrameLayout) this.findViewById(R.id.frame);
        // frameLayout is the view captured on save, so its fixed size sets the pixel size of the
        // saved poster.
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
        contentLayout = (LinearLayout) this.findViewById(R.id.content_main);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, imageHeight));
        ornamentLayout = (RelativeLayout) this.findViewById(R.id.ornamentImage);
        contentRelative = (RelativeLayout) this.findViewById(R.id.content);
        photoFrame = (ImageView) this.findViewById(R.id.photoframe_main);
        photoFrame.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));

        // 3. 按钮与缩略图栏
        saveButton = (Button) this.findViewById(R.id.save);
        backButton = (Button) this.findViewById(R.id.fanhui);
        thumbnailLayout = (LinearLayout) this.findViewById(R.id.bf_linearLayout);
    }

    /**
     * 把 Uri 记入全局已选列表，并把布局中 index 槽位的子视图换成所选照片。
     *
     * @param uri  用户所选照片的 Uri（可能为 null）
     * @param index 目标槽位索引
     */
    private void addPhoto(Uri uri, int index) {
        // Only a non-null Uri enters the shared store, and the save button checks that store's
        // size to decide whether anything was chosen.
        if (uri != null) {
            SelectedImage photo = new SelectedImage();
            photo.setIndex(index);
            photo.setUri(uri);
            SelectedStickerStore.getInstance().addItem(photo);
        }
        RelativeLayout root = ImageUtils.getInstance().getLayout();
        if (root != null) {
            // The child at this slot index must be a BitmapPreviewView, or the cast throws; a
            // missing child is skipped.
            BitmapPreviewView original = (BitmapPreviewView) root.getChildAt(index);
            if (original != null) {
                Bitmap bitmap = ImageUtils.loadThumbnail(this, uri, imageWidth, imageHeight);
                original.setBitmap(bitmap);
            }
        }
    }

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TimeLogger.startTiming();
            // The tag holds the thumbnail's position in items, set in loadFrames, so items must
            // not be reordered after the strip is built.
            int id = (Integer) v.getTag();
            FrameItem item = items.get(id);
            Bitmap bitmap = null;
            // The full image is read from getUrl, and only when the item reports a local path;
            // otherwise the bitmap stays null.
            if (item.hasLocalPath()) {
                bitmap = BitmapUtils.loadFileBitmap(item.getUrl());
            }
            // A failed or skipped load leaves the current frame or background unchanged instead of
            // clearing it.
            if (bitmap != null) {
                BitmapDrawable bd = new BitmapDrawable(bitmap);
                if ("background".equals(layerType)) {
                    contentLayout.setBackgroundDrawable(bd);
                } else {
                    photoFrame.setBackgroundDrawable(bd);
                }
            }
            TimeLogger.logTiming("设置" + layerType + "图片耗时为：");
        }
    };

    /**
     * 加载边框列表，生成底部缩略图并应用第一个边框。
     */
    private void loadFrames(String type) {
        TimeLogger.startTiming();
        // A fresh list each call; for any type other than "frame" it stays empty and no thumbnails
        // or frame are added.
        items = new ArrayList<FrameItem>();
        if ("frame".equals(type)) {
            this.layerType = type;
            ArrayList<FavoriteItem> array = ImageDbHelper.readPosters(ImageDbHelper.getDatabase(this, true));
            for (int i = 0; i < array.size(); i++) {
                FrameItem item = new FrameItem();
                item.setId(array.get(i).getId());
                item.setLocalPath(array.get(i).getThumbnail());
                item.setUrl(array.get(i).getUrl());
                Log.e("lickshow", array.get(i).getThumbnail() + "");
                Log.e("lickshow", array.get(i).getUrl() + "");
                // Moves the poster matching index to the front while the others keep database
                // order; with ids A, B, C and index B the strip shows B, A, C.
                if (index.equals(array.get(i).getId())) {
                    items.add(0, item);
                } else {
                    items.add(item);
                }
            }
        }
        // bind to view
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.compile_background_width),
                (int) getResources().getDimension(R.dimen.compile_background_height));
        // Every thumbnail shares this one LayoutParams: 5 dp left and right, spacing dp above and
        // below.
        int squareEdgeSpace = ImageUtils.dpToPx(this, 5f);
        int topSpace = ImageUtils.dpToPx(this, spacing);
        lp.setMargins(squareEdgeSpace, topSpace, squareEdgeSpace, topSpace);
        // add rows
        for (int i = 0; i < items.size(); i++) {
            ImageView view = new ImageView(this);
            // The id is the list position, copied into the tag below so itemClickListener can look
            // the item up again.
            view.setId(i);
            view.setLayoutParams(lp);
            view.setScaleType(ScaleType.CENTER_CROP);
            view.setImageBitmap(BitmapUtils.loadFileBitmap(items.get(i).getLocalPath()));
            view.setOnClickListener(itemClickListener);
            view.setTag(view.getId());
            thumbnailLayout.addView(view);
        }
        // add first frame
        if (items != null && !items.isEmpty()) {
            FrameItem item = items.get(0);
            Bitmap bitmap = null;
            // Applies the first item the same way a thumbnail tap does, so the frame matching
            // index is shown on entry when its image loads.
            if (item.hasLocalPath()) {
                bitmap = BitmapUtils.loadFileBitmap(item.getUrl());
            }
            if (bitmap != null) {
                BitmapDrawable bd = new BitmapDrawable(bitmap);
                if ("background".equals(layerType)) {
                    contentLayout.setBackgroundDrawable(bd);
                } else {
                    photoFrame.setBackgroundDrawable(bd);
                }
            }
        }
        TimeLogger.logTiming("加载" + type + "列表耗时为：");
    }

    /**
     * 绑定点击事件：内容区单击；保存→合成出图；返回→带确认的退回逻辑
     */
    private void bindListeners() {
        contentRelative.setOnClickListener(contentClickListener);
        saveButton.setOnClickListener(saveClickListener);
        backButton.setOnClickListener(backClickListener);
    }

    /**
     * 把 Intent extra 的 tycount 槽位号作为 addPhoto 的 index，然后 post 加载边框。
     */
    private void handleIntent() {
        Intent intent = this.getIntent();
        int position = intent.getIntExtra("tycount", 0);
        // tycount selects the slot for the incoming photo; 0 is used when the extra is missing,
        // and values outside 0 to 6 add nothing.
        switch (position) {
        case 0:
            addPhoto(intent.getData(), 0);
            break;
        case 1:
            addPhoto(intent.getData(), 1);
            break;
        case 2:
            addPhoto(intent.getData(), 2);
            break;
        case 3:
            addPhoto(intent.getData(), 3);
            break;
        case 4:
            addPhoto(intent.getData(), 4);
            break;
        case 5:
            addPhoto(intent.getData(), 5);
            break;
        case 6:
            addPhoto(intent.getData(), 6);
            break;
        default:
            break;
        }
        // 稍后加载边框列表
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted rather than called directly, so the database read and strip building run
                // on the main thread after onCreate returns.
                ActionTracker.track();
                loadFrames("frame");
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        TimeLogger.startTiming();
        // Request codes 0 to 6 name the slot that receives the picked photo; a cancelled pick or a
        // null intent leaves the slot unchanged.
        switch (requestCode) {
        case 0:
            if (resultCode == Activity.RESULT_OK && intent != null) {
                addPhoto(intent.getData(), 0);
            }
            break;
        case 1:
            if (resultCode == Activity.RESULT_OK && intent != null) {
                addPhoto(intent.getData(), 1);
            }
            break;
        case 2:
            if (resultCode == Activity.RESULT_OK && intent != null) {
                addPhoto(intent.getData(), 2);
            }
            break;
        case 3:
            if (resultCode == Activity.RESULT_OK && intent != null) {
                addPhoto(intent.getData(), 3);
            }
            break;
        case 4:
            if (resultCode == Activity.RESULT_OK && intent != null) {
                addPhoto(intent.getData(), 4);
            }
            break;
        case 5:
            if (resultCode == Activity.RESULT_OK && intent != null) {
                addPhoto(intent.getData(), 5);
            }
            break;
        case 6:
            if (resultCode == Activity.RESULT_OK && intent != null) {
                addPhoto(intent.getData(), 6);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 内容区单击 → {@link ActionTracker#track()}
     */
    private OnClickListener contentClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ActionTracker.track();
        }
    };

    /**
     * 保存：未选照片时弹提示，否则截取 frameLayout 交给 {@link SaveImageTask} 异步保存
     */
    private OnClickListener saveClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ActionTracker.track();
            // An empty shared store means nothing was chosen, so the toast is shown and nothing is
            // captured.
            int size = SelectedStickerStore.getInstance().getItems().size();
            if (size == 0) {
                Toast.makeText(KillerModePosterPanePage.this,
                        KillerModePosterPanePage.this.getString(R.string.point_value), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Blocks a second save while one is running; onSaved makes the button clickable
                // again.
                saveButton.setClickable(false);
                // Captures at the view's current measured size, which initViews fixed to
                // imageWidth by imageHeight.
                Bitmap result = ImageUtils.captureView(frameLayout, frameLayout.getWidth(),
                        frameLayout.getHeight());
                // The task owns the captured bitmap from here and recycles it once the save
                // finishes.
                new SaveImageTask(result).execute();
            }
        }
    };
    /**
     * 返回：已选照片时用 {@link ConfirmPopup} 二次确认；否则直接退出。</br>
     * 确认回调 {@code onStart()} 里依次清边框背景、资源、已选列表、装饰层、背景色，
     * 然后 finish 并播放退出动画。
     */
    private OnClickListener backClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            PhotoRotateHelper.getInstance().dismissPopup();
            List<SelectedImage> selected = SelectedStickerStore.getInstance().getItems();
            int size = selected.size();
            // Confirmation is asked only while at least one photo is selected; otherwise the page
            // closes at once.
            if (size > 0) {
                LifecycleListener listener = new LifecycleListener() {
                    @Override
                    public void onStart() {
                        // Runs only when the user confirms; it empties the shared singletons so
                        // the next editing session starts with no photos or resources.
                        photoFrame.setBackgroundColor(Color.TRANSPARENT);
                        ResourceManager.getInstance().clearItems();
                        SelectedStickerStore.getInstance().clearItems();
                        ornamentLayout.removeAllViews();
                        contentLayout.setBackgroundColor(Color.WHITE);
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    }

                    // Left empty, so cancelling keeps the page open with every selection intact.
                    @Override
                    public void onStop() {
                    }
                };
                ConfirmPopup.show(KillerModePosterPanePage.this, listener);
            } else {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActionTracker.track();
            PhotoRotateHelper.getInstance().dismissPopup();
            List<SelectedImage> selected = SelectedStickerStore.getInstance().getItems();
            int size = selected.size();
            if (size > 0) {
                LifecycleListener listener = new LifecycleListener() {
                    @Override
                    public void onStart() {
                        photoFrame.setBackgroundColor(Color.TRANSPARENT);
                        ResourceManager.getInstance().clearItems();
                        SelectedStickerStore.getInstance().clearItems();
                        ornamentLayout.removeAllViews();
                        contentLayout.setBackgroundColor(Color.WHITE);
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    }

                    @Override
                    public void onStop() {
                    }
                };
                ConfirmPopup.show(KillerModePosterPanePage.this, listener);
            } else {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
            // Returning true consumes the back key, so the default handling does not finish the
            // activity before the user confirms.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 仅在首次 onStart 时取 {@code styleId}，构造并启动 {@link StickerInflater}。
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (firstStart) {
            firstStart = false;
            // The application object must be a TPaperManagApplicaBiaoShi, or this cast throws.
            styleId = ((TPaperManagApplicaBiaoShi) getApplication()).getIndex();
            stickerInflater = new StickerInflater(this, styleId, contentLayout,
                    imageWidth, imageHeight);
            stickerInflater.show();
        }
    }

    /**
     * 异步保存合成图：显示 {@link LoadingDialog}，写盘后发 200 消息，由 messageHandler 跳转结果页。
     */
    private class SaveImageTask extends AsyncTask<String, Integer, String> {
        /**
         * The frameLayout capture; recycled in onSaved, so it must not be used after the task
         * completes.
         */
        private Bitmap bitmap;

        /**
         * The constructor runs on the caller's thread, the main thread from saveClickListener, so
         * showing the dialog here is allowed.
         */
        public SaveImageTask(Bitmap bitmap) {
            this.bitmap = bitmap;
            // The dialog is created and shown only when none exists yet; a later save reuses the
            // existing object without calling show again.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(KillerModePosterPanePage.this);
                loadingDialog.show();
            }
        }

        protected String doSave(String... params) {
            // Stores the saved location in the activity field instead of the task result, which is
            // why doSave returns null.
            imageUrl = ImageUtils.saveImage(KillerModePosterPanePage.this, bitmap);
            return null;
        }

        protected void onSaved(String result) {
            // onPostExecute runs only after doInBackground has finished, so imageUrl is already
            // set when message 200 leads to 1500.
            messageHandler.sendEmptyMessageDelayed(200, 0);
            // Safe to recycle here because the bitmap has been written and the task holds the only
            // use of it in this class.
            bitmap.recycle();
            System.gc();
            // Re-enabled even though the page is about to finish, so the button works if
            // navigation is delayed.
            saveButton.setClickable(true);
        }

        @Override
        protected String doInBackground(String... params) {
            return doSave(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onSaved(result);
        }
    }


}
