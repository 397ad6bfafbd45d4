/*
 * Sticker editing screen: sizes a frame to the display minus a reserved strip, puts the photo from
 * the launching intent into one slot, fills a row of decoration categories and a row of that
 * category's stickers, and adds a StickerView over the photo for each sticker tapped. Saving
 * captures the frame to a bitmap, writes it in an AsyncTask, then via messageHandler opens
 * GgooleePosbilyImagePaper with the saved path and shows an interstitial ad. Chosen photos live in
 * SelectedStickerStore and placed stickers in ResourceManager, both singletons shared beyond this
 * class. onCreate runs setupLayout, bindListeners and handleIntentOrnament in order; the
 * decoration lists load later through a posted runnable, and the first onStart builds the slot
 * layout with CompileViewBuilder.
 */
package com.jallatix.secure.msg.mininphoto.athemagic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selnodex.ad.interstitial.AdRouter;
import com.selnodex.adcache.AdApplication;
import com.selnodex.adcache.AnalyticsEvents;
import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.callback.LifecycleListener;
import com.jallatix.secure.msg.mininphoto.basicfoomai.BitmapPreviewView;
import com.jallatix.secure.msg.mininphoto.basicfoomai.LoadingDialog;
import com.jallatix.secure.msg.mininphoto.basicfoomai.MiniPhotoApp;
import com.jallatix.secure.msg.mininphoto.basicfoomai.TPaperManagApplicaBiaoShi;
import com.jallatix.secure.msg.mininphoto.ddemxmain.CompileViewBuilder;
import com.jallatix.secure.msg.mininphoto.ddemxmain.GgooleePosbilyImagePaper;
import com.jallatix.secure.msg.mininphoto.ddemxmain.PhotoRotateHelper;
import com.jallatix.secure.msg.mininphoto.ddemxmain.SelectedStickerStore;
import com.jallatix.secure.msg.mininphoto.ddemxmain.StickerTypeParser;
import com.jallatix.secure.msg.mininphoto.ddemxmain.StickerView;
import com.jallatix.secure.msg.mininphoto.helper.BitmapUtils;
import com.jallatix.secure.msg.mininphoto.helper.ConfirmPopup;
import com.jallatix.secure.msg.mininphoto.helper.ImageDbHelper;
import com.jallatix.secure.msg.mininphoto.helper.ImageUtils;
import com.jallatix.secure.msg.mininphoto.helper.TimeLogger;

import java.util.ArrayList;
import java.util.List;

public class FLargeVerticalMainForce extends Activity {
    /**
     * Static so other classes can read the frame size; written in setupLayout, where screenHeight
     * is reduced by the reserved strip.
     */
    public static int screenWidth;
    public static int screenHeight;
    public Button saveButton;
    public Button backButton;

    private Button removeButton;
    private RelativeLayout ornamentImage;
    private RelativeLayout contentLayout;
    private LinearLayout contentMain;
    private LinearLayout bigOrnamentLayout;
    private LinearLayout smallOrnamentLayout;
    private CompileViewBuilder ornamentPanelLoader;
    private ImageView photoFrame;
    private HorizontalScrollView scrollView;
    private FrameLayout frame;
    /**
     * Every decoration category loaded from StickerTypeParser; view ids and tags in both rows are
     * indexes into this list or into smallItems.
     */
    private List<OrnamentGroup> decorations;
    /**
     * Stickers of the category shown in the lower row; replaced whenever a category is tapped,
     * together with that row's views.
     */
    private List<StickerPath> smallItems;
    private Handler handler;
    private String categoryName;
    /**
     * Written on the background thread by SaveImageTask and read on the main thread when message
     * 1500 starts the next screen.
     */
    private String imageUrl;
    /**
     * Added to a fixed 116 dp when computing how much display height the editing frame must leave
     * free.
     */
    private float marginDp = 20.0f;

    /**
     * Two-step save completion: message 200 hides the loading dialog and queues 1500 after 1500
     * ms; 1500 opens the result screen with imageUrl, finishes this one and shows an interstitial.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    loader.dismiss();
                    // Drops any further pending 200 messages so the follow-up 1500 is queued once
                    // per handled 200.
                    messageHandler.removeMessages(200);
                    messageHandler.sendEmptyMessageDelayed(1500, 1500);
                    break;
                case 1500:
                    Intent intent = new Intent(FLargeVerticalMainForce.this, GgooleePosbilyImagePaper.class);
                    intent.putExtra("imgurl", imageUrl);
                    startActivity(intent);
                    finish();
                    AdRouter.getInstance().showInterstitial(AdApplication.appContext, 0, AnalyticsEvents.STICKER);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Increments for each sticker added and is never reset, so every StickerView made in this
     * activity gets its own number, even after a remove.
     */
    private int ornamentCount = 0;
    /**
     * Makes onStart build the slot layout only once, not again on each return to this screen.
     */
    private boolean firstStart = true;
    private int styleId = 0;
    /**
     * Created and shown in SaveImageTask's constructor and dismissed when message 200 is handled.
     */
    private LoadingDialog loader = null;

    private void setupLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Reserves 116 + 20 = 136 dp for the rest of the screen: if ImageUtils.dpToPx gives 408 px
        // for that on a 1920 px display, the frame, content and photo frame views are 1512 px
        // tall.
        screenHeight = metrics.heightPixels
                - ImageUtils.dpToPx(this, 116f + marginDp);
        frame = (FrameLayout) findViewById(R.id.frame);
        frame.setLayoutParams(new LayoutParams(screenWidth, screenHeight));
        contentMain = (LinearLayout) findViewById(R.id.content_main);
        contentMain.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight));
        ornamentImage = (RelativeLayout) findViewById(R.id.ornamentImage);
        contentLayout = (RelativeLayout) findViewById(R.id.content);
        photoFrame = (ImageView) findViewById(R.id.photoframe_main);
        photoFrame.setLayoutParams(new LayoutParams(screenWidth, screenHeight));
        removeButton = (Button) findViewById(R.id.remove);
        saveButton = (Button) findViewById(R.id.save);
        backButton = (Button) findViewById(R.id.fanhui);
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll);
        smallOrnamentLayout = (LinearLayout) findViewById(R.id.ornament_linearLayout1);
        bigOrnamentLayout = (LinearLayout) findViewById(R.id.ornament_linearLayout2);
    }

    /**
     * Records a non-null URI with its slot index in SelectedStickerStore, whose size later gates
     * saving and the exit prompt. The slot's preview is the layout's child at that index; if the
     * layout or that child is missing, only the record is kept. The thumbnail is loaded at the
     * frame size.
     */
    private void addOrnament(Uri uri, int index) {
        if (uri != null) {
            SelectedImage item = new SelectedImage();
            item.setIndex(index);
            item.setUri(uri);
            SelectedStickerStore.getInstance().addItem(item);
        }
        RelativeLayout layout = ImageUtils.getInstance().getLayout();
        if (layout != null) {
            BitmapPreviewView previewView = (BitmapPreviewView) layout
                    .getChildAt(index);
            if (previewView != null) {
                Bitmap bitmap = ImageUtils.loadThumbnail(this, uri,
                        screenWidth, screenHeight);
                previewView.setBitmap(bitmap);
            }
        }
    }

    private void bindListeners() {
        contentLayout.setOnClickListener(onContentClick);
        removeButton.setOnClickListener(onRemoveClick);
        saveButton.setOnClickListener(onSaveClick);
        backButton.setOnClickListener(onBackClick);
    }

    /**
     * Fills both decoration rows. A category is shown only if its id is in the database list or is
     * one of the four ids appended below; the category whose id equals the "index" extra is placed
     * first and supplies the stickers for the lower row, otherwise category 0 does.
     */
    private void loadOrnamentLists() {
        TimeLogger.startTiming();
        int bigMargin = ImageUtils.dpToPx(this, 10f);
        int bigWidth = ImageUtils.dpToPx(this, 23f);
        decorations = StickerTypeParser.loadStickerTypes(this
                .getApplicationContext());
        ArrayList<String> ids = ImageDbHelper.readStickerIds(ImageDbHelper.getDatabase(this, true));

        LayoutParams layoutParams = new LayoutParams((int) getResources()
                .getDimension(R.dimen.decoration_big_width),
                (int) getResources().getDimension(R.dimen.decoration_big_height));
        layoutParams.setMargins(bigWidth, bigMargin, bigWidth, bigMargin);
        int index = 0;
        // Appended after the database read, so categories with these ids are shown whatever the
        // database holds.
        ids.add("001");
        ids.add("002");
        ids.add("003");
        ids.add("004");
        for (int i = 0; i < decorations.size(); i++) {
            ImageView iv = new ImageView(this);
            // The id and tag are the position in decorations, not in the row, so a tap finds the
            // right category even when categories are skipped or one is moved to the front.
            iv.setId(i);
            iv.setLayoutParams(layoutParams);
            iv.setScaleType(ScaleType.CENTER_CROP);
            String iconPath = decorations.get(i).getPath();
            Bitmap bitmap = BitmapUtils.loadAssetBitmap(this, iconPath);
            iv.setImageBitmap(bitmap);
            iv.setOnClickListener(onBigOrnamentClick);
            iv.setTag(iv.getId());
            String categoryName = decorations.get(i).getId();
            if (ids.contains(categoryName)) {
                // Example: ids A, B, C with A and C listed and the extra equal to C gives the row
                // C, A with tags 2 and 0, and index becomes 2.
                if (this.categoryName.equals(categoryName)) {
                    index = i;
                    bigOrnamentLayout.addView(iv, 0);
                } else {
                    bigOrnamentLayout.addView(iv);
                }
            }
        }

        // Falls back to category 0 when no shown category matched the extra, even if category 0
        // itself was not added to the row.
        smallItems = decorations.get(index).getItems();
        LayoutParams smlp = new LayoutParams((int) getResources()
                .getDimension(R.dimen.decoration_small_width),
                (int) getResources().getDimension(R.dimen.decoration_small_height));
        int smallWidth = ImageUtils.dpToPx(this, 25f);
        smlp.setMargins(smallWidth, bigMargin, smallWidth, bigMargin);
        for (int i = 0; i < smallItems.size(); i++) {
            ImageView iv = new ImageView(this);
            // Tags index smallItems, which is only replaced together with this row, so they stay
            // in range.
            iv.setId(i);
            iv.setLayoutParams(smlp);
            iv.setScaleType(ScaleType.CENTER_CROP);
            String iconPath = smallItems.get(i).getSmallPath(
                    decorations.get(index).getName());
            Bitmap bitmap = BitmapUtils.loadAssetBitmap(this, iconPath);
            iv.setImageBitmap(bitmap);
            iv.setOnClickListener(onSmallOrnamentClick);
            iv.setTag(iv.getId());
            smallOrnamentLayout.addView(iv);
        }
        TimeLogger.logTiming("加载上下装饰列表耗时为：");
    }

    /**
     * Uses the "tycount" extra as the slot index for the intent's photo; a missing extra reads as
     * 0, and values outside 0 to 6 add nothing.
     */
    private void handleIntentOrnament() {
        Intent data = getIntent();
        switch (data.getIntExtra("tycount", 0)) {
            case 0:
                addOrnament(data.getData(), 0);
                break;
            case 1:
                addOrnament(data.getData(), 1);
                break;
            case 2:
                addOrnament(data.getData(), 2);
                break;
            case 3:
                addOrnament(data.getData(), 3);
                break;
            case 4:
                addOrnament(data.getData(), 4);
                break;
            case 5:
                addOrnament(data.getData(), 5);
                break;
            case 6:
                addOrnament(data.getData(), 6);
                break;
            default:
                break;
        }
        // Posted to the main thread so the decoration lists load on a later message, after
        // onCreate has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ActionTracker.track();
                loadOrnamentLists();
            }
        });
    }

    /**
     * Rebuilds the lower row for the tapped category; the tag holds its index in decorations, set
     * when the upper row was built.
     */
    private OnClickListener onBigOrnamentClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TimeLogger.startTiming();
            int index = (Integer) v.getTag();
            smallItems = decorations.get(index).getItems();
            LayoutParams smlp = new LayoutParams((int) getResources()
                    .getDimension(R.dimen.decoration_small_width),
                    (int) getResources().getDimension(R.dimen.decoration_small_height));
            int bigMargin = ImageUtils.dpToPx(FLargeVerticalMainForce.this,
                    10f);
            int bigWidth = ImageUtils.dpToPx(FLargeVerticalMainForce.this,
                    25f);
            // Uses the same 25 dp side and 10 dp vertical margins as the first fill of this row.
            smlp.setMargins(bigWidth, bigMargin, bigWidth, bigMargin);
            smallOrnamentLayout.removeAllViews();
            for (int i = 0; i < smallItems.size(); i++) {
                ImageView iv = new ImageView(FLargeVerticalMainForce.this);
                iv.setId(i);
                iv.setLayoutParams(smlp);
                iv.setScaleType(ScaleType.CENTER_CROP);
                String smallPath = smallItems.get(i).getSmallPath(
                        decorations.get(index).getName());
                Bitmap bitmap = BitmapUtils.loadAssetBitmap(
                        FLargeVerticalMainForce.this, smallPath);
                iv.setImageBitmap(bitmap);
                iv.setOnClickListener(onSmallOrnamentClick);
                iv.setTag(iv.getId());
                smallOrnamentLayout.addView(iv);
            }
            // Scrolls back to the start so the new sticker set is shown from its first item.
            scrollView.setScrollX(0);
            TimeLogger.logTiming("装饰主类监听耗时为：");
        }
    };
    private OnClickListener onSmallOrnamentClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TimeLogger.startTiming();
            ActionTracker.track();
            int position = (Integer) v.getTag();
            StickerPath item = smallItems.get(position);
            Bitmap bitmap = null;
            // Stickers with a small name load their full image from assets, others from a file
            // path.
            if (item.hasSmallStickerName()) {
                bitmap = BitmapUtils.loadAssetBitmap(
                        FLargeVerticalMainForce.this, item.getPath());
            } else {
                bitmap = BitmapUtils.loadFileBitmap(item.getPath());
            }
            // A bitmap that fails to load adds nothing and uses no sticker number.
            if (bitmap != null) {
                StickerView sticker = new StickerView(ornamentCount++,
                        ornamentImage, FLargeVerticalMainForce.this, bitmap,
                        R.drawable.ic_delete, R.drawable.success);
                // Registered with ResourceManager before being shown, so the remove and exit paths
                // can clear it there.
                ResourceManager.getInstance().addItem(sticker);
                ornamentImage.addView(sticker);
            }
            TimeLogger.logTiming("装饰子类监听耗时为：");
        }

    };
    private OnClickListener onContentClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ActionTracker.track();
        }
    };
    /**
     * Clears placed stickers and resets backgrounds, but leaves SelectedStickerStore untouched, so
     * saving stays possible afterwards.
     */
    private OnClickListener onRemoveClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            photoFrame.setBackgroundColor(Color.TRANSPARENT);
            ResourceManager.getInstance().clearItems();
            ornamentImage.removeAllViews();
            contentMain.setBackgroundColor(Color.WHITE);
        }
    };
    private OnClickListener onSaveClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ActionTracker.track();
            // With no photo recorded nothing is captured; a toast is shown instead.
            if (SelectedStickerStore.getInstance().getItems().size() == 0) {
                Toast.makeText(FLargeVerticalMainForce.this,
                        getString(R.string.point_value), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Blocks repeat saves until onSaveFinished runs on the main thread.
                saveButton.setClickable(false);
                // Captures the frame at its current on-screen size, so photo slots and stickers go
                // into one bitmap.
                Bitmap bitmap = ImageUtils.captureView(frame,
                        frame.getWidth(), frame.getHeight());
                new SaveImageTask(bitmap).execute();
            }
        }
    };

    /**
     * Writes the captured bitmap off the main thread; doInBackground always returns null, and the
     * saved location reaches messageHandler through imageUrl.
     */
    private class SaveImageTask extends AsyncTask<String, Object, String> {

        private Bitmap bitmap;

        public SaveImageTask(Bitmap bitmap) {
            // Runs on the thread that creates the task, here the click handler on the main thread,
            // so the dialog is shown before the work starts.
            loader = new LoadingDialog(FLargeVerticalMainForce.this);
            this.bitmap = bitmap;
            loader.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return saveImage(params);
        }

        protected String saveImage(String... params) {
            imageUrl = ImageUtils.saveImage(FLargeVerticalMainForce.this,
                    bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

        protected void onSaveFinished(String result) {
            // Queued before recycling; messageHandler only needs imageUrl, which was set before
            // onPostExecute ran.
            messageHandler.sendEmptyMessageDelayed(200, 0);
            // The capture has been written by now, so its pixel memory is released.
            bitmap.recycle();
            System.gc();
            saveButton.setClickable(true);
        }
    }


    /**
     * Same exit logic as the back key in onKeyDown: with photos recorded, the popup's onStart
     * callback clears both stores and the sticker views and then finishes; onStop does nothing, so
     * the screen stays open in that path.
     */
    private OnClickListener onBackClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            PhotoRotateHelper.getInstance().dismissPopup();
            int count = SelectedStickerStore.getInstance().getItems().size();
            if (count > 0) {
                ConfirmPopup.show(FLargeVerticalMainForce.this, new LifecycleListener() {

                    @Override
                    public void onStop() {
                        /* empty */
                    }

                    @Override
                    public void onStart() {
                        photoFrame.setBackgroundColor(Color.TRANSPARENT);
                        ResourceManager.getInstance().clearItems();
                        SelectedStickerStore.getInstance().clearItems();
                        ornamentImage.removeAllViews();
                        contentMain.setBackgroundColor(Color.WHITE);
                        finish();
                        overridePendingTransition(R.anim.left_in,
                                R.anim.right_out);
                    }
                });
            } else {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TimeLogger.startTiming();
        // Request codes 0 to 6 match slot indexes one to one; a cancelled pick or a missing intent
        // changes nothing.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK && data != null) {
                    addOrnament(data.getData(), 0);
                }
                break;
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    addOrnament(data.getData(), 1);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    addOrnament(data.getData(), 2);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK && data != null) {
                    addOrnament(data.getData(), 3);
                }
                break;
            case 4:
                if (resultCode == RESULT_OK && data != null) {
                    addOrnament(data.getData(), 4);
                }
                break;
            case 5:
                if (resultCode == RESULT_OK && data != null) {
                    addOrnament(data.getData(), 5);
                }
                break;
            case 6:
                if (resultCode == RESULT_OK && data != null) {
                    addOrnament(data.getData(), 6);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_compile_sticks);
        // Holds a category id, matched in loadOrnamentLists against each category's getId to
        // choose the category shown first.
        categoryName = getIntent().getStringExtra("index");
        MiniPhotoApp.getInstance().addActivity(this);
        // Created before handleIntentOrnament, which posts the decoration loading to it.
        handler = new Handler();
        // Must run before handleIntentOrnament, which needs screenWidth, screenHeight and the row
        // layouts.
        setupLayout();
        bindListeners();
        handleIntentOrnament();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ActionTracker.track();
                PhotoRotateHelper.getInstance().dismissPopup();
                int count = SelectedStickerStore.getInstance().getItems()
                        .size();
                if (count > 0) {
                    ConfirmPopup.show(this, new LifecycleListener() {

                        @Override
                        public void onStop() {
                            /* empty */
                        }

                        @Override
                        public void onStart() {
                            photoFrame.setBackgroundColor(Color.TRANSPARENT);
                            ResourceManager.getInstance().clearItems();
                            SelectedStickerStore.getInstance().clearItems();
                            ornamentImage.removeAllViews();
                            contentMain.setBackgroundColor(Color.WHITE);
                            finish();
                            overridePendingTransition(R.anim.left_in,
                                    R.anim.right_out);
                        }
                    });
                } else {
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
                // Returns true so the platform does not run its default back handling on top of
                // this one.
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (firstStart) {
            firstStart = false;
            // The style index comes from the application object; building also needs contentMain
            // and the sizes set in onCreate.
            styleId = ((TPaperManagApplicaBiaoShi) getApplication()).getIndex();
            ornamentPanelLoader = new CompileViewBuilder(this, styleId,
                    contentMain, screenWidth, screenHeight);
            ornamentPanelLoader.buildLayout();
        }
    }
}
