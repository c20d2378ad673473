/*
 * Adapter for the open-tabs list: each row shows a tab's title and favicon and has a close icon.
 * On every bind, the row's BrowserTab is stored as the tag of both the title and the close view.
 * The listeners are created once per inflated row and read that tag at click time, so they act on
 * whatever tab the recycled row currently shows. A title tap switches to the tab; a close tap
 * closes it and refreshes the list. Both do nothing while the tab is closing or busy, and both
 * toggle the active activity's sliding menu.
 */
package com.sm.mainscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.secretwebbrowser.webbrowser.R;
import com.sm.webbrowser.AppState;
import com.sm.webbrowser.BrowserActivity;
import com.sm.webbrowser.BrowserTab;

import java.util.ArrayList;
import java.util.List;

public class TabListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Stores the caller's list reference, so changes made through that list appear after
     * notifyDataSetChanged.
     */
    List<BrowserTab> tabs;

    /**
     * Static, so it is shared across instances and replaced by each new adapter.
     */
    private static LayoutInflater inflater = null;

    // default -1 (selects nothing)
    private int selectedPosition = -1;


    public TabListAdapter(Activity activity, ArrayList<BrowserTab> tabs) {
        super();
        this.activity = activity;
        this.tabs = tabs;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Object getItem(int position) {
        return tabs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TabViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_layout, null);
            viewHolder = new TabViewHolder();
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.app_title);
            viewHolder.closeButton = (ImageView) convertView
                    .findViewById(R.id.deletetab);
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.app_icon);

            // Attached only when the row is first inflated. The tab is read from the tag rather
            // than captured from position, so it stays correct after the row is reused.
            viewHolder.title.setOnClickListener(new View.OnClickListener() {


                public void onClick(View v) {
                    BrowserTab tab = (BrowserTab) ((TextView) v)
                            .getTag();
                    // Closing or busy tabs are skipped, so the tap does nothing and the menu stays
                    // as it is.
                    if (!tab.isClosing()
                            && !tab.isBusy()) {
                        tab.manager.switchToTab(
                                tab.getTabId());
                        if (AppState.isRedMode)
                            AppState.activity.slidingMenu.toggle();
                        else
                            BrowserActivity.instance.slidingMenu.toggle();
                    }

                }
            });

            viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View v) {
                    BrowserTab tab = (BrowserTab) ((ImageView) v)
                            .getTag();
                    if (!tab.isClosing()
                            && !tab.isBusy()) {
                        // closeTab goes through the tab's own manager, and notifyDataSetChanged
                        // then redraws the rows from tabs.
                        tab.manager.closeTab(
                                tab.getTabId());
                        if (AppState.isRedMode)
                            AppState.activity.slidingMenu.toggle();
                        else
                            BrowserActivity.instance.slidingMenu.toggle();
                        notifyDataSetChanged();
                    }

                }
            });
            convertView.setTag(viewHolder);
        }

        else {
            viewHolder = (TabViewHolder) convertView.getTag();
        }
        BrowserTab tab = tabs.get(position);
        viewHolder.title.setText(tab.getTitle());
        // Clearing the image when there is no favicon stops a recycled row from showing the
        // previous tab's icon.
        if (tab.favicon != null)
            viewHolder.icon.setImageBitmap(tab.favicon);
        else
            viewHolder.icon.setImageDrawable(null);
        // Tags are refreshed on every bind, including reuse, so the listeners see this position's
        // tab.
        viewHolder.title.setTag(tab);
        viewHolder.closeButton.setTag(tab);
        return convertView;
    }

    private class TabViewHolder {
        ImageView icon;
        TextView title;
        ImageView closeButton;
    }


}
