package com.jallatix.secure.msg.mininphoto;

import static com.jallatix.secure.msg.AppTesting.forget;
import static com.jallatix.secure.msg.AppTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.athemagic.FLargeVerticalMainForce;
import com.jallatix.secure.msg.mininphoto.athemagic.FavoriteItem;
import com.jallatix.secure.msg.mininphoto.athemagic.MoPobDownTownSrcWebSite;
import com.jallatix.secure.msg.mininphoto.basicfoomai.KBaseStickerXiangQingAty;
import com.jallatix.secure.msg.mininphoto.basicfoomai.KillerModePosterPanePage;
import com.jallatix.secure.msg.mininphoto.ddemxmain.DPosterSrcLargeAty;
import com.jallatix.secure.msg.mininphoto.ddemxmain.GsMinePhotoSelected;
import com.jallatix.secure.msg.mininphoto.helper.ImageDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DetailAndDownloadTest {
    private static final String FILES = "http://127.0.0.1:" + System.getProperty("stub.port") + "/files/";
    private static final Uri PHOTO = Uri.parse("content://media/external/images/media/3");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        forget(ImageDbHelper.class, "instance");
    }

    private static Intent posterIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), DPosterSrcLargeAty.class)
                .putExtra("res_name", "Golden Frame").putExtra("res_index", "p01").putExtra("res_statue", false)
                .putExtra("res_bigimg", FILES + "p01_big.png").putExtra("res_small_img", FILES + "p01_small.png")
                .putExtra("res_use_src", FILES + "p01_frame.png");
    }

    private static Intent downloadIntent(String type, String down) {
        return new Intent(RuntimeEnvironment.getApplication(), MoPobDownTownSrcWebSite.class)
                .putExtra("name", "Golden Frame").putExtra("id", "p01").putExtra("type", type)
                .putExtra("img", FILES + "p01_big.png").putExtra("down", down).putExtra("use_thum", FILES + "p01_small.png");
    }

    private static Intent pickPhoto(Activity activity) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GsMinePhotoSelected.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(PHOTO));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void posterDetailDownloadsWithWritePermissionThenAppliesThroughThePicker() {
        ActivityController<DPosterSrcLargeAty> controller = Robolectric.buildActivity(DPosterSrcLargeAty.class, posterIntent()).setup();
        DPosterSrcLargeAty detail = controller.get();
        Button action = (Button) detail.findViewById(R.id.doing);
        assertEquals("Golden Frame", ((TextView) detail.findViewById(R.id.tv_back)).getText());
        assertEquals(app.getString(R.string.str_down), action.getText());

        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        action.performClick();
        assertEquals(546, shadowOf(detail).getLastRequestedPermission().requestCode);
        detail.onRequestPermissionsResult(546, write, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.str_download_fail_no_write), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(write);
        action.performClick();
        Intent download = shadowOf(detail).getNextStartedActivity();
        assertEquals(MoPobDownTownSrcWebSite.class.getName(), download.getComponent().getClassName());
        assertEquals("frame", download.getStringExtra("type"));
        assertEquals("p01", download.getStringExtra("id"));
        assertEquals(FILES + "p01_frame.png", download.getStringExtra("down"));
        assertEquals(FILES + "p01_small.png", download.getStringExtra("use_thum"));

        ImageDbHelper.insertPoster(ImageDbHelper.getDatabase(app, false), "p01", "Golden Frame", "/t.png", "/s.png");
        controller.pause().resume();
        assertEquals(app.getString(R.string.str_apply), action.getText());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        action.performClick();
        Intent editor = pickPhoto(detail);
        assertEquals(KillerModePosterPanePage.class.getName(), editor.getComponent().getClassName());
        assertEquals("p01", editor.getStringExtra("index"));
        assertEquals(0, editor.getIntExtra("tycount", -1));
        assertEquals(PHOTO, editor.getData());
    }

    @Test
    public void stickerPackDetailShowsItsStickersDownloadsAndApplies() {
        Intent intent = new Intent(app, KBaseStickerXiangQingAty.class).putExtra("res_name", "Candy Stickers")
                .putExtra("res_index", "101").putExtra("res_statue", false).putExtra("detail_img", FILES + "101_home.png");
        ActivityController<KBaseStickerXiangQingAty> controller = Robolectric.buildActivity(KBaseStickerXiangQingAty.class, intent).setup();
        KBaseStickerXiangQingAty detail = controller.get();
        assertEquals("Candy Stickers", ((TextView) detail.findViewById(R.id.tv_back)).getText());
        GridView stickers = (GridView) detail.findViewById(R.id.res_list);
        assertEquals(3, stickers.getAdapter().getCount());

        Button action = (Button) detail.findViewById(R.id.doing);
        action.performClick();
        Intent download = shadowOf(detail).getNextStartedActivity();
        assertEquals("bizhi", download.getStringExtra("type"));
        assertEquals("101", download.getStringExtra("id"));

        ImageDbHelper.insertSticker(ImageDbHelper.getDatabase(app, false), "Candy Stickers", "101");
        controller.pause().resume();
        assertEquals(app.getString(R.string.str_apply), action.getText());
        action.performClick();
        detail.onRequestPermissionsResult(293, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.str_download_fail_no_read), ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        action.performClick();
        Intent editor = pickPhoto(detail);
        assertEquals(FLargeVerticalMainForce.class.getName(), editor.getComponent().getClassName());
        assertEquals("101", editor.getStringExtra("index"));
    }

    @Test
    public void frameDownloadFetchesThumbnailAndImageAndRecordsThePoster() {
        MoPobDownTownSrcWebSite page = Robolectric.buildActivity(MoPobDownTownSrcWebSite.class,
                downloadIntent("frame", FILES + "p01_frame.png")).setup().get();
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(page.isFinishing());

        waitUntil(() -> !ImageDbHelper.readPosters(ImageDbHelper.getDatabase(app, true)).isEmpty());
        ArrayList<FavoriteItem> posters = ImageDbHelper.readPosters(ImageDbHelper.getDatabase(app, true));
        assertEquals("p01", posters.get(0).getId());
        assertTrue(posters.get(0).getThumbnail().endsWith("Golden FrameThum.png"));
        assertTrue(new File(posters.get(0).getThumbnail()).length() > 0);
        assertTrue(new File(posters.get(0).getUrl()).length() > 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(100, ((ProgressBar) page.findViewById(R.id.progressBar)).getProgress());
        assertEquals(app.getString(R.string.download_success), ((TextView) page.findViewById(R.id.show_statue)).getText());
        assertEquals(View.VISIBLE, page.findViewById(R.id.close_window).getVisibility());
        ImageView picture = (ImageView) page.findViewById(R.id.dnowimg);
        waitUntil(() -> {
            // Picasso hands the item's picture over in batches on the host's clock
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return picture.getDrawable() instanceof BitmapDrawable;
        });
        page.findViewById(R.id.close_window).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void failedDownloadSaysSoAndDeletesWhatWasWrittenWhileAStickerPackRunsItsProgress() {
        MoPobDownTownSrcWebSite failing = Robolectric.buildActivity(MoPobDownTownSrcWebSite.class,
                downloadIntent("frame", FILES + "missing.png")).setup().get();
        TextView status = (TextView) failing.findViewById(R.id.show_statue);
        waitUntil(() -> app.getString(R.string.download_fail).contentEquals(status.getText()));
        assertTrue(ImageDbHelper.readPosters(ImageDbHelper.getDatabase(app, true)).isEmpty());
        File pictures = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), app.getPackageName());
        assertFalse(new File(pictures, "Golden FrameThum.png").exists());

        MoPobDownTownSrcWebSite pack = Robolectric.buildActivity(MoPobDownTownSrcWebSite.class,
                downloadIntent("bizhi", "").putExtra("id", "101").putExtra("name", "Candy Stickers")).setup().get();
        assertEquals("[101]", ImageDbHelper.readStickerIds(ImageDbHelper.getDatabase(app, true)).toString());
        ProgressBar progress = (ProgressBar) pack.findViewById(R.id.progressBar);
        waitUntil(() -> progress.getProgress() == 100);
        assertEquals(app.getString(R.string.download_success), ((TextView) pack.findViewById(R.id.show_statue)).getText());
    }
}
