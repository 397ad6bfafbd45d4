package com.jallatix.secure.msg.mininphoto;

import static com.jallatix.secure.msg.AppTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.athemagic.ASeerLargeShopKernals;
import com.jallatix.secure.msg.mininphoto.basicfoomai.HomePaperMainAty;
import com.jallatix.secure.msg.mininphoto.basicfoomai.KBaseStickerXiangQingAty;
import com.jallatix.secure.msg.mininphoto.basicfoomai.MixedGridAdapter;
import com.jallatix.secure.msg.mininphoto.basicfoomai.SrcItem;
import com.jallatix.secure.msg.mininphoto.ddemxmain.DPosterSrcLargeAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void launcherShowsTheHomeListWithAnAdCellAndOpensDetailsAndShop() {
        HomePaperMainAty home = Robolectric.buildActivity(HomePaperMainAty.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.home_grid);
        MixedGridAdapter adapter = (MixedGridAdapter) grid.getAdapter();
        waitUntil(() -> adapter.getCount() == 7);

        List<String> ids = new ArrayList<>();
        for (SrcItem item : adapter.getItems()) {
            ids.add(item == null ? "ad" : item.getSrcId());
        }
        assertEquals("[p01, p02, 101, p03, ad, p04, 102]", ids.toString());
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, grid.getChildCount());
        assertEquals(1, adapter.getItemViewType(4));

        grid.performItemClick(null, 0, 0);
        Intent poster = shadowOf(home).getNextStartedActivity();
        assertEquals(DPosterSrcLargeAty.class.getName(), poster.getComponent().getClassName());
        assertEquals("p01", poster.getStringExtra("res_index"));
        assertEquals("http://127.0.0.1:" + System.getProperty("stub.port") + "/files/p01_frame.png",
                poster.getStringExtra("res_use_src"));

        grid.performItemClick(null, 2, 2);
        Intent pack = shadowOf(home).getNextStartedActivity();
        assertEquals(KBaseStickerXiangQingAty.class.getName(), pack.getComponent().getClassName());
        assertEquals("101", pack.getStringExtra("res_index"));

        grid.performItemClick(null, 4, 4);
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.go_shop).performClick();
        assertEquals(ASeerLargeShopKernals.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
