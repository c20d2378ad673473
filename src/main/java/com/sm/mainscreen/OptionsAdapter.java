/*
 * Adapter that shows one row per option string, pairing options[i] with icons[i] in the
 * list_options layout; item ids are the positions. Rows are recycled through a view holder stored
 * as the row's tag, so child views are looked up only when a row is first inflated.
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

public class OptionsAdapter extends BaseAdapter {
    private Activity activity;
    String options[];
    int icons[];

    /**
     * Static, so each new adapter replaces the inflater shared by all instances with one from the
     * activity passed last.
     */
    private static LayoutInflater inflater = null;

    // default -1 (selects nothing)
    private int selectedPosition = -1;


    public OptionsAdapter(Activity activity, String[] options, int icons[]) {
        super();
        this.activity = activity;
        this.options = options;
        this.icons = icons;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // The count comes from options alone. icons must have at least as many entries, or getView
        // throws ArrayIndexOutOfBoundsException.
        return options.length;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OptionViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with no parent, so layout_ attributes on the root of list_options are not
            // applied.
            convertView = inflater.inflate(R.layout.list_options, null);
            viewHolder = new OptionViewHolder();
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.options_title);
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.option_icon);
            convertView.setTag(viewHolder);
        }

        else {
            viewHolder = (OptionViewHolder) convertView.getTag();
        }

        // update the title and icon of the option
        String titleString = options[position];
        viewHolder.title.setText(titleString);
        // The icon is applied as the view's background, not as its image source.
        viewHolder.icon.setBackgroundResource(icons[position]);
        // The label is also stored as the title view's tag, so code holding the view can read it.
        viewHolder.title.setTag(titleString);

        return convertView;
    }

    private class OptionViewHolder {
        ImageView icon;
        TextView title;
    }


}
