/*
 * Presents grouped SiteInfo entries as an expandable list. Group headers come from groupNames, and
 * children come from childrenMap keyed by those names, so every name in the list needs an entry in
 * the map. Each row shows an icon: a string starting with "http" is fetched by ImageLoader, and
 * any other string is looked up as a drawable resource by name, falling back to R.drawable.icon.
 * Group icons are read from the static TopRatedFragment.groupIcons, which must be filled before
 * rows render.
 */
package com.sm.adnewsites;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.secretwebbrowser.webbrowser.R;
import com.sm.images.ImageLoader;

import java.util.LinkedHashMap;
import java.util.List;

public class SiteExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String> groupNames;
	private LinkedHashMap<String, List<SiteInfo>> childrenMap;

	public SiteExpandableListAdapter(Context context, List<String> groupNames,
			LinkedHashMap<String, List<SiteInfo>> childrenMap) {
		this.context = context;
		this.groupNames = groupNames;
		this.childrenMap = childrenMap;
	}

	/**
	 * Resolves imageName as a drawable in this package. An unknown name yields resource id 0,
	 * getDrawable then throws, the exception is swallowed and null is returned, so callers show
	 * the default icon.
	 */
	private Drawable loadDrawable(String imageName){	
		Drawable d = null;
		try {			
			System.out.println("ExpandableListAdapter.getDrawable() name "+imageName);						
			String  packName = context.getPackageName();           
			int resId = context.getResources().getIdentifier(imageName, "drawable", packName);					
			System.out.println("ExpandableListAdapter.getDrawable() resourceId "+resId);
			d = context.getResources().getDrawable(resId);
			} catch (Exception e) {
				
			}		
			return d;
	}


	private Object getChildIcon(int groupPosition, int childPosition) {
		return this.childrenMap.get(this.groupNames.get(groupPosition)).get(
				childPosition).icon;
	}

	private SiteInfo getSiteItem(int groupPosition, int childPosition) {
		return this.childrenMap.get(this.groupNames.get(groupPosition)).get(
				childPosition);
	}

	/**
	 * Unlike getChild, which returns only the name, this returns the whole SiteInfo that click
	 * handlers need.
	 */
	public Object getChildItem(int groupPosition, int childPosition) {
		return this.childrenMap.get(this.groupNames.get(groupPosition)).get(
				childPosition);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.childrenMap.get(this.groupNames.get(groupPosition)).get(
				childPosition).name;
	}

	/**
	 * Ids are simply the child positions, and hasStableIds returns false to match.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final String childText = (String) getChild(groupPosition, childPosition);
		String siteIcon = (String) getChildIcon(groupPosition, childPosition);
		SiteInfo siteItem = getSiteItem(groupPosition, childPosition);
		// Rows are recycled through convertView, so every view field below is set again on each
		// call.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_item, null);
		}

		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.lblListItem);

		txtListChild.setText(childText);
		ImageView imgView = (ImageView) convertView.findViewById(R.id.siteicon);
		// A remote icon uses the bitmap already held by siteItem when there is one; otherwise
		// ImageLoader shows R.drawable.icon as a placeholder and is given siteItem along with the
		// request.
		if (siteIcon.startsWith("http")) {
 			if(siteItem.bitmap != null)
					imgView.setImageBitmap(siteItem.bitmap);
			else
				new ImageLoader(AddSiteMainActivity.activityInstance.getApplicationContext())
						.displayImage(siteIcon, R.drawable.icon,
								imgView, siteItem);
		} else {
			Drawable img = loadDrawable(siteIcon);				
			if(img != null)
				imgView.setImageDrawable(img);
			else
				imgView.setImageResource(R.drawable.icon);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.childrenMap.get(this.groupNames.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groupNames.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.groupNames.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group, null);
		}

		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.lblListHeader);
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);
		ImageView groupIcon = (ImageView) convertView
				.findViewById(R.id.groupicon);
		// The category icon for each group was recorded from the first site parsed in that group.
		String iconString = TopRatedFragment.groupIcons.get(headerTitle);
		if (iconString.startsWith("http")) {
			// Group icons pass no SiteInfo, so they are always fetched through ImageLoader rather
			// than taken from a held bitmap.
			new ImageLoader(AddSiteMainActivity.activityInstance.getApplicationContext())
					.displayImage(iconString, R.drawable.icon,
							groupIcon,null);
		} else {
			Drawable img = loadDrawable(iconString);
			if(img != null)
				groupIcon.setImageDrawable(img);				
			else
				groupIcon.setImageResource(R.drawable.icon);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
