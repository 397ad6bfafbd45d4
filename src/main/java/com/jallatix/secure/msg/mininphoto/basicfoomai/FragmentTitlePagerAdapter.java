/*
 * Pager adapter over a fixed list of fragments with an optional parallel array of page titles. The
 * page count is the size of the fragment list.
 */
package com.jallatix.secure.msg.mininphoto.basicfoomai;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTitlePagerAdapter extends FragmentPagerAdapter {
	
	private List<Fragment> fragments = null;
	
	private String[] titles;

	public FragmentTitlePagerAdapter(FragmentManager fm, List<Fragment> fragments, String titles[]) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		
		// A position past the end of the list falls back to the first fragment. For example, with
		// 3 fragments, position 5 returns fragment 0.
		return position < fragments.size() ? fragments.get(position) : fragments.get(0);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Returns null when titles is null or empty; otherwise titles must have an entry at every
		// position.
		return (titles != null && titles.length > 0 ) ? titles[position] : null;
	}

}
