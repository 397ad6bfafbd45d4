package com.jallatix.secure.msg.mininphoto;

import static com.jallatix.secure.msg.AppTesting.touchMode;
import static com.jallatix.secure.msg.AppTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.jallatix.secure.msg.MediaFixture;
import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.athemagic.AlbumInfo;
import com.jallatix.secure.msg.mininphoto.athemagic.DeerKManagerNomalPaper;
import com.jallatix.secure.msg.mininphoto.athemagic.EnginarManagerPhotoDev;
import com.jallatix.secure.msg.mininphoto.basicfoomai.LocalImageFragment;
import com.jallatix.secure.msg.mininphoto.basicfoomai.ShareModelFragment;
import com.jallatix.secure.msg.mininphoto.ddemxmain.GsMinePhotoSelected;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    private Uri cameraOld;
    private Uri cameraNew;
    private Uri travel;

    @Before
    public void setUp() {
        touchMode();
        MediaFixture.install();
    }

    private void addPhotos() throws Exception {
        cameraOld = MediaFixture.addPhoto("Camera", 1, 40, 30);
        cameraNew = MediaFixture.addPhoto("Camera", 5, 40, 30);
        travel = MediaFixture.addPhoto("Travel", 2, 40, 30);
        MediaFixture.addPhoto("Travel", 3, 40, 30);
        MediaFixture.addPhoto("Travel", 4, 40, 30);
    }

    private static Fragment fragment(GsMinePhotoSelected picker, Class<? extends Fragment> type) {
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type);
    }

    private static GridView grid(GsMinePhotoSelected picker, Class<? extends Fragment> type) {
        return (GridView) fragment(picker, type).getView().findViewById(R.id.gridview_share_model);
    }

    private static String label(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void cameraTabListsTheCameraPhotosNewestFirstAndReturnsThePickedOne() throws Exception {
        addPhotos();
        GsMinePhotoSelected picker = Robolectric.buildActivity(GsMinePhotoSelected.class).setup().get();
        GridView camera = grid(picker, LocalImageFragment.class);
        waitUntil(() -> camera.getAdapter().getCount() == 2);
        camera.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(cameraNew, shadowOf(picker).getResultIntent().getData());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void albumsTabListsAlbumsLargestFirstAndAnAlbumReturnsItsPickedPhoto() throws Exception {
        addPhotos();
        GsMinePhotoSelected picker = Robolectric.buildActivity(GsMinePhotoSelected.class).setup().get();
        GridView albums = grid(picker, ShareModelFragment.class);
        waitUntil(() -> albums.getAdapter().getCount() == 2);
        assertEquals("(3)Travel", label(albums, 0));
        assertEquals("(2)Camera", label(albums, 1));

        albums.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(666, open.requestCode);
        assertEquals("Travel", open.intent.getStringExtra("name"));
        DeerKManagerNomalPaper album = Robolectric.buildActivity(DeerKManagerNomalPaper.class, open.intent).setup().get();
        GridView photos = (GridView) album.findViewById(R.id.detial_photo);
        assertEquals(3, photos.getAdapter().getCount());
        photos.performItemClick(null, 2, 2);
        assertEquals(travel, shadowOf(album).getResultIntent().getData());

        shadowOf(picker).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        assertEquals(travel, shadowOf(picker).getResultIntent().getData());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void albumsTabShowsANewAlbumListItIsGiven() throws Exception {
        addPhotos();
        GsMinePhotoSelected picker = Robolectric.buildActivity(GsMinePhotoSelected.class).setup().get();
        GridView albums = grid(picker, ShareModelFragment.class);
        waitUntil(() -> albums.getAdapter().getCount() == 2);
        AlbumInfo only = new AlbumInfo();
        only.setName("Camera");
        only.setCount(2);
        only.setPath("/none.jpg");
        ((ShareModelFragment) fragment(picker, ShareModelFragment.class)).updateItems(new ArrayList<>(Arrays.asList(only)));
        assertEquals(1, albums.getAdapter().getCount());
        albums.performItemClick(null, 0, 0);
        assertEquals("Camera", shadowOf(picker).getNextStartedActivityForResult().intent.getStringExtra("name"));
    }

    @Test
    public void albumBrowserOpensAnAlbumsPhotosAndReturnsThePickedOne() throws Exception {
        addPhotos();
        EnginarManagerPhotoDev browser = Robolectric.buildActivity(EnginarManagerPhotoDev.class).setup().get();
        GridView albums = (GridView) browser.findViewById(R.id.gridview_share_model);
        assertEquals("(3)Travel", label(albums, 0));
        albums.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult open = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(DeerKManagerNomalPaper.class.getName(), open.intent.getComponent().getClassName());
        assertEquals("Camera", open.intent.getStringExtra("name"));
        DeerKManagerNomalPaper album = Robolectric.buildActivity(DeerKManagerNomalPaper.class, open.intent).setup().get();
        ((GridView) album.findViewById(R.id.detial_photo)).performItemClick(null, 1, 1);
        shadowOf(browser).receiveResult(open.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(cameraOld, shadowOf(browser).getResultIntent().getData());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void emptyDeviceShowsEmptyGrids() throws Exception {
        GsMinePhotoSelected picker = Robolectric.buildActivity(GsMinePhotoSelected.class).setup().get();
        Thread.sleep(300);
        waitUntil(() -> true);
        assertEquals(0, grid(picker, LocalImageFragment.class).getAdapter().getCount());
        assertEquals(0, grid(picker, ShareModelFragment.class).getAdapter().getCount());
        EnginarManagerPhotoDev browser = Robolectric.buildActivity(EnginarManagerPhotoDev.class).setup().get();
        assertEquals(0, ((GridView) browser.findViewById(R.id.gridview_share_model)).getAdapter().getCount());
    }
}
