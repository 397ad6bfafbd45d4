package com.jallatix.secure.msg.mininphoto;

import static com.jallatix.secure.msg.AppTesting.forget;
import static com.jallatix.secure.msg.AppTesting.touchMode;
import static com.jallatix.secure.msg.AppTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.athemagic.ASeerLargeShopKernals;
import com.jallatix.secure.msg.mininphoto.athemagic.FLargeVerticalMainForce;
import com.jallatix.secure.msg.mininphoto.athemagic.MoPobDownTownSrcWebSite;
import com.jallatix.secure.msg.mininphoto.athemagic.StickerListFragment;
import com.jallatix.secure.msg.mininphoto.basicfoomai.KillerModePosterPanePage;
import com.jallatix.secure.msg.mininphoto.basicfoomai.ResourceListFragment;
import com.jallatix.secure.msg.mininphoto.basicfoomai.SNiceSuperGirdVioesPag;
import com.jallatix.secure.msg.mininphoto.basicfoomai.SrcItem;
import com.jallatix.secure.msg.mininphoto.basicfoomai.TPaperManagApplicaBiaoShi;
import com.jallatix.secure.msg.mininphoto.callback.ResultListener;
import com.jallatix.secure.msg.mininphoto.ddemxmain.DPosterSrcLargeAty;
import com.jallatix.secure.msg.mininphoto.ddemxmain.GsMinePhotoSelected;
import com.jallatix.secure.msg.mininphoto.helper.ImageDbHelper;
import com.jallatix.secure.msg.mininphoto.helper.TaskExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ShopListsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        touchMode();
        forget(ImageDbHelper.class, "instance");
    }

    @After
    public void serverUp() {
        System.clearProperty("contentserver.down");
    }

    private static SNiceSuperGirdVioesPag grid(ASeerLargeShopKernals shop, Class<? extends Fragment> type) {
        return (SNiceSuperGirdVioesPag) fragment(shop, type).getView().findViewById(R.id.content_grid);
    }

    private static List<String> ids(SNiceSuperGirdVioesPag grid) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
            ids.add(((SrcItem) grid.getAdapter().getItem(i)).getSrcId());
        }
        return ids;
    }

    private static View footer(SNiceSuperGirdVioesPag grid, int id) {
        ListAdapter adapter = grid.getAdapter();
        return adapter.getView(adapter.getCount() - 1, null, grid).findViewById(id);
    }

    private static void scrollToFooter(SNiceSuperGirdVioesPag grid) {
        grid.setSelection(grid.getAdapter().getCount() - 1);
    }

    private static View card(SNiceSuperGirdVioesPag grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Scrolls the grid to a position and lays it out at once, before any answer on its way is handled. */
    private static void layoutAt(SNiceSuperGirdVioesPag grid, int position) {
        grid.setSelection(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
    }

    private static Fragment fragment(ASeerLargeShopKernals shop, Class<? extends Fragment> type) {
        for (Fragment fragment : shop.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type);
    }

    @Test
    public void hotListLoadsPageByPageAsTheFooterComesIntoViewUntilThereIsNoMore() {
        ASeerLargeShopKernals shop = Robolectric.buildActivity(ASeerLargeShopKernals.class).setup().get();
        SNiceSuperGirdVioesPag hot = grid(shop, ResourceListFragment.class);
        waitUntil(() -> ids(hot).size() == 6);
        assertEquals("[p01, p02, 101, p03, p04, 102]", ids(hot).toString());

        scrollToFooter(hot);
        waitUntil(() -> ids(hot).size() == 9);
        assertEquals("[p05, p06, 103]", ids(hot).subList(6, 9).toString());

        scrollToFooter(hot);
        waitUntil(() -> footer(hot, R.id.footer_textview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, footer(hot, R.id.footer_loading_view).getVisibility());
        assertEquals(9, ids(hot).size());
    }

    @Test
    public void aPageOnItsWayIsNotAskedForAgainWhenTheFooterShowsAgain() throws Exception {
        ASeerLargeShopKernals shop = Robolectric.buildActivity(ASeerLargeShopKernals.class).setup().get();
        SNiceSuperGirdVioesPag hot = grid(shop, ResourceListFragment.class);
        waitUntil(() -> ids(hot).size() == 6);
        layoutAt(hot, 6);
        layoutAt(hot, 0);
        layoutAt(hot, 6);
        waitUntil(() -> ids(hot).size() >= 9);
        Thread.sleep(300);
        waitUntil(() -> true);
        assertEquals("[p05, p06, 103]", ids(hot).subList(6, ids(hot).size()).toString());
    }

    @Test
    public void listsGoOnFromTheirNextPageWhenTheirViewIsMadeAgain() {
        ASeerLargeShopKernals shop = Robolectric.buildActivity(ASeerLargeShopKernals.class).setup().get();
        SNiceSuperGirdVioesPag posters = grid(shop, com.jallatix.secure.msg.mininphoto.ddemxmain.StickerListFragment.class);
        SNiceSuperGirdVioesPag packs = grid(shop, StickerListFragment.class);
        waitUntil(() -> ids(posters).size() == 6 && ids(packs).size() == 3);
        // what the pager does with a page that leaves and comes back
        for (Class<? extends Fragment> type : Arrays.asList(com.jallatix.secure.msg.mininphoto.ddemxmain.StickerListFragment.class, StickerListFragment.class)) {
            Fragment list = fragment(shop, type);
            shop.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
            shop.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        }
        scrollToFooter(posters);
        scrollToFooter(packs);
        waitUntil(() -> ids(posters).size() > 6
                && (ids(packs).size() > 3 || footer(packs, R.id.footer_textview).getVisibility() == View.VISIBLE));
        assertEquals("[p01, p02, p03, p04, p05, p06, p07]", ids(posters).toString());
        assertEquals("[101, 102, 103]", ids(packs).toString());
    }

    @Test
    public void shopMadeAgainByTheSystemLoadsItsLists() {
        ASeerLargeShopKernals shop = Robolectric.buildActivity(ASeerLargeShopKernals.class).setup().recreate().get();
        SNiceSuperGirdVioesPag hot = grid(shop, ResourceListFragment.class);
        SNiceSuperGirdVioesPag posters = grid(shop, com.jallatix.secure.msg.mininphoto.ddemxmain.StickerListFragment.class);
        SNiceSuperGirdVioesPag packs = grid(shop, StickerListFragment.class);
        waitUntil(() -> ids(hot).size() == 6 && ids(posters).size() == 6 && ids(packs).size() == 3);
        packs.performItemClick(null, 0, 0);
        assertEquals("101", shadowOf(shop).getNextStartedActivity().getStringExtra("res_index"));
    }

    @Test
    public void severalPermissionsAskedForAreDoneWhenAllAreGrantedAndATaskWithAKeyRunsOnce() throws Exception {
        ASeerLargeShopKernals shop = Robolectric.buildActivity(ASeerLargeShopKernals.class).setup().get();
        String[] both = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        AtomicInteger done = new AtomicInteger();
        ResultListener listener = new ResultListener() {
            @Override
            public void onText(String msg) {
            }

            @Override
            public void onItems(List<String> items) {
            }

            @Override
            public void onDone() {
                done.incrementAndGet();
            }
        };
        shop.askPermissions(both, 7, listener);
        assertEquals(both.length, shadowOf(shop).getLastRequestedPermission().requestedPermissions.length);
        shop.onRequestPermissionsResult(7, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, done.get());
        shadowOf(app).grantPermissions(both);
        shop.askPermissions(both, 7, listener);
        assertEquals(2, done.get());

        AtomicInteger runs = new AtomicInteger();
        TaskExecutor executor = new TaskExecutor(2);
        Thread task = new Thread(runs::incrementAndGet);
        executor.executeOnce(task, "sticker");
        executor.executeOnce(task, "sticker");
        Thread.sleep(300);
        assertEquals(1, runs.get());
    }

    @Test
    public void posterListShowsThePostersAndItsAdWhenItsTabIsSelected() {
        ASeerLargeShopKernals shop = Robolectric.buildActivity(ASeerLargeShopKernals.class).setup().get();
        SNiceSuperGirdVioesPag posters = grid(shop, com.jallatix.secure.msg.mininphoto.ddemxmain.StickerListFragment.class);
        waitUntil(() -> ids(posters).size() == 6);
        assertEquals("[p01, p02, p03, p04, p05, p06]", ids(posters).toString());
        scrollToFooter(posters);
        waitUntil(() -> ids(posters).size() == 7);

        posters.performItemClick(null, 0, 0);
        Intent detail = shadowOf(shop).getNextStartedActivity();
        assertEquals(DPosterSrcLargeAty.class.getName(), detail.getComponent().getClassName());
        assertEquals("Golden Frame", detail.getStringExtra("res_name"));

        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) shop.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        View ad = ((View) posters.getParent()).findViewById(R.id.adver_page);
        waitUntil(() -> ad.getVisibility() == View.VISIBLE && ((android.view.ViewGroup) ad).getChildCount() > 0);
    }

    @Test
    public void stickerListShowsThePacksAndOpensAPackDetail() {
        ASeerLargeShopKernals shop = Robolectric.buildActivity(ASeerLargeShopKernals.class).setup().get();
        SNiceSuperGirdVioesPag packs = grid(shop, StickerListFragment.class);
        waitUntil(() -> ids(packs).size() == 3);
        assertEquals("[101, 102, 103]", ids(packs).toString());
        packs.performItemClick(null, 1, 1);
        Intent detail = shadowOf(shop).getNextStartedActivity();
        assertEquals("102", detail.getStringExtra("res_index"));
        assertEquals("bizhi", detail.getStringExtra("type"));
    }

    @Test
    public void footerShowsTheErrorWhenTheServerFailsAndATapLoadsAgain() {
        System.setProperty("contentserver.down", "true");
        ASeerLargeShopKernals shop = Robolectric.buildActivity(ASeerLargeShopKernals.class).setup().get();
        SNiceSuperGirdVioesPag packs = grid(shop, StickerListFragment.class);
        View error = footer(packs, R.id.footer_not_error);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, footer(packs, R.id.footer_loading_view).getVisibility());

        System.clearProperty("contentserver.down");
        error.performClick();
        waitUntil(() -> ids(packs).size() == 3);
    }

    @Test
    public void downloadedItemsAreMarkedAlsoAfterComingBackToTheList() {
        ImageDbHelper.insertPoster(ImageDbHelper.getDatabase(app, false), "p02", "Film Strip", "/t.png", "/s.png");
        ActivityController<ASeerLargeShopKernals> controller = Robolectric.buildActivity(ASeerLargeShopKernals.class).setup();
        SNiceSuperGirdVioesPag posters = grid(controller.get(), com.jallatix.secure.msg.mininphoto.ddemxmain.StickerListFragment.class);
        SNiceSuperGirdVioesPag packs = grid(controller.get(), StickerListFragment.class);
        waitUntil(() -> ids(posters).size() == 6 && ids(packs).size() == 3);
        assertEquals(app.getString(R.string.str_down_success), ((TextView) card(posters, 1).findViewById(R.id.src_statue)).getText());
        assertEquals(app.getString(R.string.str_free), ((TextView) card(posters, 0).findViewById(R.id.src_statue)).getText());
        assertEquals(app.getString(R.string.str_free), ((TextView) card(packs, 0).findViewById(R.id.src_statue)).getText());

        ImageDbHelper.insertSticker(ImageDbHelper.getDatabase(app, false), "Candy Stickers", "101");
        controller.pause().resume();
        assertTrue(((SrcItem) packs.getAdapter().getItem(0)).isDownLoaded());
        assertEquals(app.getString(R.string.str_apply), ((TextView) card(packs, 0).findViewById(R.id.using)).getText());
    }

    @Test
    public void cardButtonDownloadsOrAppliesByKindAndState() {
        ImageDbHelper.insertPoster(ImageDbHelper.getDatabase(app, false), "p02", "Film Strip", "/t.png", "/s.png");
        ImageDbHelper.insertSticker(ImageDbHelper.getDatabase(app, false), "Ocean Stickers", "102");
        ASeerLargeShopKernals shop = Robolectric.buildActivity(ASeerLargeShopKernals.class).setup().get();
        SNiceSuperGirdVioesPag posters = grid(shop, com.jallatix.secure.msg.mininphoto.ddemxmain.StickerListFragment.class);
        SNiceSuperGirdVioesPag packs = grid(shop, StickerListFragment.class);
        waitUntil(() -> ids(posters).size() == 6 && ids(packs).size() == 3);

        // a sticker pack not downloaded: the download page
        card(packs, 0).findViewById(R.id.using).performClick();
        Intent download = shadowOf(shop).getNextStartedActivity();
        assertEquals(MoPobDownTownSrcWebSite.class.getName(), download.getComponent().getClassName());
        assertEquals("bizhi", download.getStringExtra("type"));
        assertEquals("101", download.getStringExtra("id"));

        // a poster not downloaded: write permission asked; refused, its message
        card(posters, 0).findViewById(R.id.using).performClick();
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(write[0], shadowOf(shop).getLastRequestedPermission().requestedPermissions[0]);
        shop.onRequestPermissionsResult(0, write, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.str_download_fail_no_write), ShadowToast.getTextOfLatestToast());

        // granted: the download page for the frame, or no network
        shadowOf(app).grantPermissions(write);
        card(posters, 0).findViewById(R.id.using).performClick();
        download = shadowOf(shop).getNextStartedActivity();
        assertEquals("frame", download.getStringExtra("type"));
        assertEquals("http://127.0.0.1:" + System.getProperty("stub.port") + "/files/p01_frame.png", download.getStringExtra("down"));
        assertEquals("http://127.0.0.1:" + System.getProperty("stub.port") + "/files/p01_small.png", download.getStringExtra("use_thum"));
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        card(posters, 0).findViewById(R.id.using).performClick();
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

        // a downloaded item: read permission, the photo picker, then the editor of its kind
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        card(posters, 1).findViewById(R.id.using).performClick();
        Intent picker = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals(GsMinePhotoSelected.class.getName(), picker.getComponent().getClassName());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(shop).receiveResult(picker, -1, new Intent().setData(photo));
        Intent editor = shadowOf(shop).getNextStartedActivity();
        assertEquals(KillerModePosterPanePage.class.getName(), editor.getComponent().getClassName());
        assertEquals("p02", editor.getStringExtra("index"));
        assertEquals(photo, editor.getData());
        assertEquals(1, ((TPaperManagApplicaBiaoShi) app).getIndex());

        card(packs, 1).findViewById(R.id.using).performClick();
        picker = shadowOf(shop).getNextStartedActivityForResult().intent;
        shadowOf(shop).receiveResult(picker, -1, new Intent().setData(photo));
        editor = shadowOf(shop).getNextStartedActivity();
        assertEquals(FLargeVerticalMainForce.class.getName(), editor.getComponent().getClassName());
        assertEquals("102", editor.getStringExtra("index"));
    }
}
