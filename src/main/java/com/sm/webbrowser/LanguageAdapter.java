/*
 * Shows LanguageItem rows with an icon, a description and a name, read straight from the list
 * given to the constructor. getView inflates level_one_list_item only when no row is recycled and
 * keeps its views in a LanguageViewHolder tag. Item ids are the positions.
 */
package com.sm.webbrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.secretwebbrowser.webbrowser.R;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter{
	ArrayList<LanguageItem> items;
	Context context;	LayoutInflater inflater;
	LayoutInflater systemInflater;
	public LanguageAdapter(LanguageSelectionActivity extra,Context context, ArrayList<LanguageItem> languages)
	{
		this.context = context;
		this.items = languages;
		inflater = LayoutInflater.from(context);
		systemInflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}	

	class LanguageViewHolder
	{
		 ImageView imageview;
		 TextView textview,textview2;
	}

	/**
	 * Holds whichever item getView bound last; every call overwrites it.
	 */
	LanguageItem current;
	public int getCount() {
			return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position ,View convertView, 	ViewGroup parent) {
		
		LanguageViewHolder holder = null;
		
				View row = convertView;

				if (convertView == null){
					
					 row = systemInflater.inflate(R.layout.level_one_list_item, null);
					 holder = new LanguageViewHolder();
					 holder.imageview = (ImageView)row.findViewById(R.id.icon);
					 holder.textview = (TextView)row.findViewById(R.id.textview);
					 holder.textview2 = (TextView)row.findViewById(R.id.textview2);
					 
					 row.setTag(holder);
					 
				}else{
					
					holder = (LanguageViewHolder)row.getTag();
				}

				
				current = items.get(position);
				// The icon is set even for hidden items; GONE removes it from the layout so the
				// text takes its space.
				holder.imageview.setImageResource(current.iconRes);
				
				if (current.visible)
					holder.imageview.setVisibility(View.VISIBLE);
				else
					holder.imageview.setVisibility(View.GONE);

				// Example: a name of "English" shows as " - English".
				holder.textview2.setText(" - " + current.name);
				holder.textview.setText(current.description);
				
				return row;
	}
}
