/*
 * Supplies a grid of file-category tiles, each showing only the category's icon as a background
 * image. Tiles are sized from the screen dimensions held in FileManagerDirectory. Recycled views
 * keep their ImageView in an ImageHolder tag, so findViewById runs only when a view is first
 * inflated.
 */
package com.sm.webbrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.secretwebbrowser.webbrowser.R;

import java.util.ArrayList;

public class DirectoryAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    public ArrayList<FileManagerDirectory.FileCategory> items;

    private static final String TAG = DirectoryAdapter.class.getName();

    public DirectoryAdapter(Context context, ArrayList<FileManagerDirectory.FileCategory> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ImageHolder {
        public ImageView image;
    }

    public int selectedPosition = 0;

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ImageHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    com.secretwebbrowser.webbrowser.R.layout.dirstruc, null);
            holder = new ImageHolder();
            holder.image = (ImageView) convertView
                    .findViewById(com.secretwebbrowser.webbrowser.R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }

        // Two tiles fit across and four fit down. On a 1080 by 1920 screen each tile is 539 by 480
        // pixels, and the minus one keeps the two widths at 1078, under the screen width.
        RelativeLayout.LayoutParams layp = new RelativeLayout.LayoutParams(
                FileManagerDirectory.screenWidth / 2 - 1,
                FileManagerDirectory.screenHeight / 4);
        holder.image.setLayoutParams(layp);

        final FileManagerDirectory.FileCategory item = items.get(position);
        // The icon is set on every call because a recycled view still shows the icon of the item
        // it last held.
        holder.image.setBackgroundResource(item.iconResId);
        return convertView;
    }

}
