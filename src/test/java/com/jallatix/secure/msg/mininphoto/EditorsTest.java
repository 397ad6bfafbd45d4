package com.jallatix.secure.msg.mininphoto;

import static com.jallatix.secure.msg.AppTesting.forget;
import static com.jallatix.secure.msg.AppTesting.touchMode;
import static com.jallatix.secure.msg.AppTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jallatix.secure.msg.MediaFixture;
import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.WallpaperShadow;
import com.jallatix.secure.msg.mininphoto.athemagic.FLargeVerticalMainForce;
import com.jallatix.secure.msg.mininphoto.athemagic.ResourceManager;
import com.jallatix.secure.msg.mininphoto.basicfoomai.KBaseStickerXiangQingAty;
import com.jallatix.secure.msg.mininphoto.basicfoomai.KillerModePosterPanePage;
import com.jallatix.secure.msg.mininphoto.ddemxmain.DPosterSrcLargeAty;
import com.jallatix.secure.msg.mininphoto.ddemxmain.GgooleePosbilyImagePaper;
import com.jallatix.secure.msg.mininphoto.ddemxmain.GsMinePhotoSelected;
import com.jallatix.secure.msg.mininphoto.ddemxmain.SelectedStickerStore;
import com.jallatix.secure.msg.mininphoto.ddemxmain.StickerView;
import com.jallatix.secure.msg.mininphoto.helper.ImageDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Uri photo;

    @Before
    public void setUp() throws Exception {
        touchMode();
        forget(ImageDbHelper.class, "instance");
        forget(SelectedStickerStore.class, "instance");
        ResourceManager.getInstance().clearItems();
        MediaFixture.install();
        photo = MediaFixture.addPhoto("Camera", 1, 300, 400);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private String frame(String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        for (int x = 0; x < width; x++) {
            bitmap.setPixel(x, 0, Color.RED);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** The editor that a detail page's Apply opens with the picked photo, as the app joins them. */
    private Intent applyThroughDetail(Activity detail) {
        detail.findViewById(R.id.doing).performClick();
        Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(GsMinePhotoSelected.class.getName(), picker.getComponent().getClassName());
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        Intent editor = shadowOf(detail).getNextStartedActivity();
        shadowOf(detail).clearNextStartedActivities();
        return editor;
    }

    private KillerModePosterPanePage posterEditor() throws Exception {
        ImageDbHelper.insertPoster(ImageDbHelper.getDatabase(app, false), "p02", "Film Strip", frame("p02t.png", 6, 8), frame("p02.png", 60, 80));
        ImageDbHelper.insertPoster(ImageDbHelper.getDatabase(app, false), "p01", "Golden Frame", frame("p01t.png", 6, 8), frame("p01.png", 30, 40));
        Intent detailIntent = new Intent(app, DPosterSrcLargeAty.class).putExtra("res_name", "Golden Frame")
                .putExtra("res_index", "p01").putExtra("res_statue", true);
        DPosterSrcLargeAty detail = Robolectric.buildActivity(DPosterSrcLargeAty.class, detailIntent).setup().get();
        Intent editor = applyThroughDetail(detail);
        assertEquals(KillerModePosterPanePage.class.getName(), editor.getComponent().getClassName());
        KillerModePosterPanePage page = Robolectric.buildActivity(KillerModePosterPanePage.class, editor).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static Intent saveAndOpenResult(Activity editor) {
        editor.findViewById(R.id.save).performClick();
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(editor).peekNextStartedActivity() != null;
        });
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(GgooleePosbilyImagePaper.class.getName(), result.getComponent().getClassName());
        assertTrue(editor.isFinishing());
        return result;
    }

    private static int frameWidth(ImageView frame) {
        return ((BitmapDrawable) frame.getBackground()).getBitmap().getWidth();
    }

    @Test
    public void posterEditorComposesThePhotoInTheChosenFrameAndSavesToTheResultPage() throws Exception {
        KillerModePosterPanePage editor = posterEditor();
        ViewGroup frames = (ViewGroup) editor.findViewById(R.id.bf_linearLayout);
        ImageView photoFrame = (ImageView) editor.findViewById(R.id.photoframe_main);
        assertEquals(2, frames.getChildCount());
        assertEquals(30, frameWidth(photoFrame));
        frames.getChildAt(1).performClick();
        assertEquals(60, frameWidth(photoFrame));

        View canvas = editor.findViewById(R.id.frame);
        Intent result = saveAndOpenResult(editor);
        Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra("imgurl"));
        assertEquals(canvas.getWidth(), saved.getWidth());
        assertEquals(canvas.getWidth() * 4 / 3, saved.getHeight());
        int center = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertEquals(Color.rgb(40, 120, 200), center | 0xFF000000, 0x0A0A0A);
    }

    @Test
    public void posterEditorSavesAgainWhenSaveIsTappedBeforeTheResultPageOpens() throws Exception {
        KillerModePosterPanePage editor = posterEditor();
        View save = editor.findViewById(R.id.save);
        save.performClick();
        waitUntil(save::isClickable);
        save.performClick();
        assertFalse(save.isClickable());
        waitUntil(save::isClickable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertTrue(new File(result.getStringExtra("imgurl")).isFile());
    }

    @Test
    public void editorsWarnOnSaveWithoutAPhotoAndConfirmBackWithOne() throws Exception {
        KillerModePosterPanePage editor = posterEditor();
        assertTrue(editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
        assertTrue(confirm.isShowing());
        confirm.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(editor.isFinishing());
        editor.findViewById(R.id.fanhui).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(0, SelectedStickerStore.getInstance().getItems().size());

        Intent intent = new Intent(app, FLargeVerticalMainForce.class).putExtra("index", "001");
        FLargeVerticalMainForce empty = Robolectric.buildActivity(FLargeVerticalMainForce.class, intent).setup().get();
        empty.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.point_value), ShadowToast.getTextOfLatestToast());
        empty.findViewById(R.id.fanhui).performClick();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void stickerEditorAddsMovesSelectsDeletesAndRemovesStickersAndSaves() throws Exception {
        ImageDbHelper.insertSticker(ImageDbHelper.getDatabase(app, false), "Candy Stickers", "101");
        Intent detailIntent = new Intent(app, KBaseStickerXiangQingAty.class).putExtra("res_name", "Candy Stickers")
                .putExtra("res_index", "101").putExtra("res_statue", true)
                .putExtra("detail_img", "http://127.0.0.1:" + System.getProperty("stub.port") + "/files/101_home.png");
        KBaseStickerXiangQingAty detail = Robolectric.buildActivity(KBaseStickerXiangQingAty.class, detailIntent).setup().get();
        FLargeVerticalMainForce editor = Robolectric.buildActivity(FLargeVerticalMainForce.class, applyThroughDetail(detail)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup categories = (ViewGroup) editor.findViewById(R.id.ornament_linearLayout2);
        assertEquals(5, categories.getChildCount());
        int[] category = new int[2];
        categories.getChildAt(0).getLocationInWindow(category);
        assertTrue(category[1] + categories.getChildAt(0).getHeight() <= editor.getWindow().getDecorView().getHeight());
        assertEquals(4, categories.getChildAt(0).getTag());
        ViewGroup stickers = (ViewGroup) editor.findViewById(R.id.ornament_linearLayout1);
        assertEquals(3, stickers.getChildCount());
        stickers.getChildAt(0).performClick();
        stickers.getChildAt(1).performClick();
        ViewGroup ornaments = (ViewGroup) editor.findViewById(R.id.ornamentImage);
        StickerView first = (StickerView) ornaments.getChildAt(0);
        StickerView second = (StickerView) ornaments.getChildAt(1);

        int x = first.getWidth() / 2;
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, x));
        assertTrue(first.showControls);
        assertFalse(second.showControls);
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, x));
        int left = first.getLeft();
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 30, x + 10));
        assertEquals(left + 30, first.getLeft());
        // the handle at the other corner scales and rotates: 64 px at 1.5 with 16 px handles puts it at 112
        int width = first.getWidth();
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 112, 112));
        first.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 130));
        assertTrue(first.getWidth() > width);

        second.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 16, 16));
        assertEquals(2, ornaments.getChildCount());
        second.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 16, 16));
        assertEquals(1, ornaments.getChildCount());
        editor.findViewById(R.id.remove).performClick();
        assertEquals(0, ornaments.getChildCount());

        stickers.getChildAt(2).performClick();
        View canvas = editor.findViewById(R.id.frame);
        Bitmap saved = BitmapFactory.decodeFile(saveAndOpenResult(editor).getStringExtra("imgurl"));
        assertEquals(canvas.getWidth(), saved.getWidth());
        assertEquals(canvas.getHeight(), saved.getHeight());
    }

    @Test
    public void tapOnAnEmptySlotPicksAPhotoForIt() throws Exception {
        ((com.jallatix.secure.msg.mininphoto.basicfoomai.TPaperManagApplicaBiaoShi) app).setIndex(1);
        Intent intent = new Intent(app, KillerModePosterPanePage.class).putExtra("index", "p01");
        KillerModePosterPanePage editor = Robolectric.buildActivity(KillerModePosterPanePage.class, intent).setup().get();
        View slots = editor.findViewById(R.id.compile_lin);
        slots.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        slots.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(GsMinePhotoSelected.class.getName(), picker.getComponent().getClassName());
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, SelectedStickerStore.getInstance().getUriById(0));
        Bitmap shown = Bitmap.createBitmap(slots.getWidth(), slots.getHeight(), Bitmap.Config.ARGB_8888);
        slots.draw(new android.graphics.Canvas(shown));
        assertEquals(Color.rgb(40, 120, 200), shown.getPixel(50, 50) | 0xFF000000, 0x0A0A0A);
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void resultPageShowsSharesAndSetsTheWallpaper() throws Exception {
        String path = frame("result.png", 90, 120);
        Intent intent = new Intent(app, GgooleePosbilyImagePaper.class).putExtra("imgurl", path);
        GgooleePosbilyImagePaper result = Robolectric.buildActivity(GgooleePosbilyImagePaper.class, intent).setup().get();
        ImageView image = (ImageView) result.findViewById(R.id.share_img);
        assertEquals(90, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        result.findViewById(R.id.share_share).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        result.findViewById(R.id.wall_paper).performClick();
        assertEquals(app.getString(R.string.picture_success), ShadowToast.getTextOfLatestToast());
        assertEquals(image.getWidth(), WallpaperShadow.bitmap.getWidth());

        result.findViewById(R.id.share_back).performClick();
        assertTrue(result.isFinishing());
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}
