/*
 * Supplies the two pages of a tabbed pager: position 0 is TopRatedFragment and position 1 is
 * AddSiteFragment, each created here when the base adapter needs it.
 */
package com.sm.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sm.adnewsites.AddSiteFragment;
import com.sm.adnewsites.TopRatedFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	// Returns the fragment for the given tab position
	@Override
	public Fragment getItem(int i) {

		Fragment fragment = null;
		switch (i) {
		case 0:
			fragment = new TopRatedFragment();

			break;
		case 1:
			fragment = new AddSiteFragment();
			break;

		// Any other position returns null; getCount keeps the pager to positions 0 and 1.
		default:
			break;
		}
		return fragment;
	}

	// Number of tabs
	@Override
	public int getCount() {
		return 2;
	}

}
