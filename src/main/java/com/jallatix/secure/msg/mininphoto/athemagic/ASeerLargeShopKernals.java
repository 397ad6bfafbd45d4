package com.jallatix.secure.msg.mininphoto.athemagic;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jallatix.secure.msg.R;
import com.jallatix.secure.msg.mininphoto.basicfoomai.FragmentTitlePagerAdapter;
import com.jallatix.secure.msg.mininphoto.basicfoomai.KillerModePosterPanePage;
import com.jallatix.secure.msg.mininphoto.basicfoomai.ResourceListFragment;
import com.jallatix.secure.msg.mininphoto.basicfoomai.TPaperManagApplicaBiaoShi;
import com.jallatix.secure.msg.mininphoto.basicfoomai.ZPassBasicAtyPreVialAty;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop: hot items, posters and sticker packs in tabs.
 */
public class ASeerLargeShopKernals extends ZPassBasicAtyPreVialAty {
    private String kind;
    private String index;
    private com.jallatix.secure.msg.mininphoto.ddemxmain.StickerListFragment posterFragment;
    private StickerListFragment stickerFragment;

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        posterFragment = new com.jallatix.secure.msg.mininphoto.ddemxmain.StickerListFragment(this);
        stickerFragment = new StickerListFragment(this);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new ResourceListFragment(this));
        fragments.add(posterFragment);
        fragments.add(stickerFragment);
        String[] titles = {getString(R.string.str_hot), getString(R.string.str_poster), getString(R.string.str_sticker)};
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentTitlePagerAdapter(getSupportFragmentManager(), fragments, titles));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    posterFragment.reportAdShow();
                } else if (position == 2) {
                    stickerFragment.reportAdShow();
                }
            }
        });
        ((TabLayout) findViewById(R.id.tablayout)).setupWithViewPager(viewPager);
    }

    /**
     * The photo picked for the item chosen in a list opens the editor of its kind.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent(this, "bizhi".equals(kind) ? FLargeVerticalMainForce.class : KillerModePosterPanePage.class);
            intent.putExtra("index", index);
            intent.setData(data.getData());
            intent.putExtra("tycount", requestCode);
            ((TPaperManagApplicaBiaoShi) getApplication()).setIndex(1);
            startActivity(intent);
        }
    }
}
