/*
 * Hosts the two add-site tabs in a ViewPager backed by TabPagerAdapter and keeps the action bar
 * tabs and the pager pages in step: choosing a tab moves the pager, and swiping the pager selects
 * the tab. It publishes itself in activityInstance, which the fragments and the list adapter read
 * for a context and to finish the flow. The face-down sensors are registered while the activity is
 * resumed and unregistered on pause, and the activity finishes whenever it pauses.
 */
package com.sm.adnewsites;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.secretwebbrowser.webbrowser.R;
import com.sm.tabs.TabPagerAdapter;
import com.sm.webbrowser.AppState;
import com.sm.webbrowser.FaceDownLockController;
import com.sm.webbrowser.MainActivityGreen;
import com.sm.webbrowser.MainActivityRed;

public class AddSiteMainActivity extends FragmentActivity implements ActionBar.TabListener {

	private ViewPager pager;
	private TabPagerAdapter pagerAdapter;
	private ActionBar actionBar;
	private String[] tabTitles = { "Recommended", "Manual" };
	/**
	 * Set in onCreate and read by the add-site fragments; it holds the most recently created
	 * instance.
	 */
	public static AddSiteMainActivity activityInstance;

	/**
	 * Starts the red or the green main activity, chosen by AppState.isRedMode, before finishing
	 * this one.
	 */
	@Override
	public void onBackPressed() {

		if (AppState.isRedMode) {

			Intent newIntent = new Intent(getApplicationContext(),
					MainActivityRed.class);
			this.startActivity(newIntent);
		} else if (!AppState.isRedMode) {
			Intent newIntent = new Intent(getApplicationContext(),
					MainActivityGreen.class);
			this.startActivity(newIntent);
		}
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity);
		// Assigned before the pager adapter is attached, since the fragments that adapter creates
		// read activityInstance for a context.
		activityInstance = this;
		// The English defaults in tabTitles are replaced by localized strings before the tabs are
		// built from them.
		tabTitles[0] = getString(R.string.recommended);
		tabTitles[1] = getString(R.string.menu_manual);

		pager = (ViewPager) findViewById(R.id.pager);

		actionBar = getActionBar();
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

		pager.setAdapter(pagerAdapter);
		actionBar.setHomeButtonEnabled(false);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Adding Tabs
		for (String tabTitle : tabTitles) {
			ActionBar.Tab tab = actionBar.newTab().setText(tabTitle)
					.setTabListener(AddSiteMainActivity.this);
			actionBar.addTab(tab);
		}

		FaceDownLockController.getInstance(this, this);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Do nothing
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Do nothing
			}

			@Override
			public void onPageSelected(int arg0) {
				AddSiteMainActivity.this.actionBar.setSelectedNavigationItem(arg0);
			}
		});

	}

	@Override
	public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		// Do nothing
	}

	@Override
	public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		pager.setCurrentItem(arg0.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		// Do nothing
	}
	
	@Override
	protected void onPause() {
		
		FaceDownLockController.unregisterSensors();
		finish();
		super.onPause();
	}

	@Override
	protected void onResume() {
		AppState.childActivityOpen = true;
		FaceDownLockController.registerSensors();
		super.onResume();
	}
	
}
