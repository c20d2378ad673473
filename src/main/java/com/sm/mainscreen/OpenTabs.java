/*
 * Builds the slide-out panel that lists open tabs, with icons for downloads, home, new tab, close
 * tab and forward. Each onCreateView stores the fragment in the static instance, so other code can
 * call notifyTabsChanged to refresh the list. AppState.isRedMode chooses AppState.activity or
 * BrowserActivity.instance as the target of every action. Each icon handler toggles that
 * activity's sliding menu after acting.
 */
package com.sm.mainscreen;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;

import com.secretwebbrowser.webbrowser.R;
import com.sm.webbrowser.AppState;
import com.sm.webbrowser.BrowserActivity;
import com.sm.webbrowser.FileManagerDirectory;

import java.util.ArrayList;

public class OpenTabs extends Fragment {
    ListView tabList;
    TabListAdapter adapter;
    /**
     * Holds the fragment whose view was created most recently; it is null until the first
     * onCreateView.
     */
    public static OpenTabs instance;

    /**
     * Toggles the sliding menu of whichever activity matches the current mode.
     */
    private void toggleMenu() {
        if (AppState.isRedMode)
            AppState.activity.slidingMenu.toggle();
        else if (!AppState.isRedMode)
            BrowserActivity.instance.slidingMenu.toggle();
    }

    /**
     * Valid only after onCreateView, because adapter is assigned there and is null before.
     */
    public void notifyTabsChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        instance = this;
        View rootView = inflater.inflate(R.layout.sliderlist, container, false);
        // In red mode the header row is painted red to mark that mode.
        if (AppState.isRedMode)
            ((TableRow) rootView.findViewById(R.id.tableRow1))
                    .setBackgroundColor(Color.RED);
        if (AppState.isRedMode)
            AppState.activity.getResources().getStringArray(
                    R.array.optionitems);
        else if (!AppState.isRedMode)
            BrowserActivity.instance.getResources().getStringArray(
                    R.array.optionitems);

        // The raw ArrayList cast lets the result of getTabList be passed to TabListAdapter's
        // constructor.
        if (AppState.isRedMode)
            adapter = new TabListAdapter(AppState.activity,
                    (ArrayList) AppState.activity.getTabList());
        else if (!AppState.isRedMode)
            adapter = new TabListAdapter(
                    BrowserActivity.instance,
                    (ArrayList) BrowserActivity.instance
                            .getTabList());

        tabList = (ListView) rootView.findViewById(R.id.smboptions);
        tabList.setAdapter(adapter);

        ImageView downloadIcon = (ImageView) rootView
                .findViewById(R.id.downloadf);
        downloadIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (AppState.isRedMode)
                    AppState.activity.startActivity(new Intent(AppState.activity,
                            FileManagerDirectory.class));
                else if (!AppState.isRedMode)
                    BrowserActivity.instance.startActivity(new Intent(
                            BrowserActivity.instance,
                            FileManagerDirectory.class));
                // Each icon handler below follows the same pattern: act on the mode's activity,
                // then close or open the menu through toggleMenu.
                toggleMenu();
            }
        });

        // Home replaces the current tab with a new one showing the home grid, in both modes.
        ImageView homeIcon = (ImageView) rootView.findViewById(R.id.homef);
        homeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (AppState.isRedMode)
                    AppState.activity.replaceWithHomeTab();
                else if (!AppState.isRedMode)
                    BrowserActivity.instance.replaceWithHomeTab();
                toggleMenu();
            }
        });

        ImageView newTab = (ImageView) rootView.findViewById(R.id.newtabf);
        newTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (AppState.isRedMode)
                    AppState.activity.newTab(true, null, 21);
                else if (!AppState.isRedMode)
                    BrowserActivity.instance.newTab(true, null, 21);
                toggleMenu();
            }
        });

        // This back icon closes the current tab; it does not navigate the page history.
        ImageView backButton = (ImageView) rootView.findViewById(R.id.backf);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (AppState.isRedMode)
                    AppState.activity.closeCurrentTab();
                else if (!AppState.isRedMode)
                    BrowserActivity.instance.closeCurrentTab();
                toggleMenu();
            }
        });

        // Next goes forward in both modes.
        ImageView nextButton = (ImageView) rootView.findViewById(R.id.nextf);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (AppState.isRedMode)
                    AppState.activity.goForward();
                else if (!AppState.isRedMode)
                    BrowserActivity.instance.goForward();
                toggleMenu();
            }
        });
        return rootView;
    }

}
