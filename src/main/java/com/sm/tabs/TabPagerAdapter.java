package com.sm.tabs;

import android.support.v4.b.q;
import android.support.v4.b.v;
import android.support.v4.b.z;

import com.sm.adnewsites.AddSiteFragment;
import com.sm.adnewsites.TopRatedFragment;

public class TabPagerAdapter extends z {

	public TabPagerAdapter(v fm) {
		super(fm);
	}

	// Returns the fragment for the given tab position
	@Override
	public q a(int i) {

		q fragment = null;
		switch (i) {
		case 0:
			fragment = new TopRatedFragment();

			break;
		case 1:
			fragment = new AddSiteFragment();
			break;

		default:
			break;
		}
		return fragment;
	}

	// Number of tabs
	@Override
	public int b() {
		return 2;
	}

}
