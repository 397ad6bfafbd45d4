package com.jallatix.secure.msg.mininphoto;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;

import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.athemagic.ASeerLargeShopKernals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Test
    public void shopOpensWithItsThreeTabs() {
        ASeerLargeShopKernals shop = Robolectric.buildActivity(ASeerLargeShopKernals.class).setup().get();
        TabLayout tabs = (TabLayout) shop.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Hot", tabs.getTabAt(0).getText().toString());
        assertEquals("Posters", tabs.getTabAt(1).getText().toString());
        assertEquals("Stickers", tabs.getTabAt(2).getText().toString());
    }
}
