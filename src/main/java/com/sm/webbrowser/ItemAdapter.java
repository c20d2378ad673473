/*
 * Binds a list of Bookmark objects to rows showing a label and an icon, reusing row views through
 * ItemViewHolder tags. getView uses the in-memory bitmap first, then iconUrl, then the site's icon
 * path. bindImage loads http paths through ImageLoader with R.drawable.icon as the placeholder,
 * and treats any other path as a drawable resource name. The constructor's list is shared with
 * ArrayAdapter, so insertItem and removeItem also change the caller's list.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.secretwebbrowser.webbrowser.R;
import com.sm.images.ImageLoader;

import java.util.ArrayList;

public class ItemAdapter extends ArrayAdapter<Bookmark> {

    int layoutResId;
    Context context;
    ArrayList<Bookmark> items = new ArrayList<Bookmark>();

    public ItemAdapter(Context context, int layoutResourceId, ArrayList<Bookmark> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    /**
     * getIdentifier returns 0 for an unknown name; getDrawable(0) then throws, and the catch
     * leaves null so the caller falls back to the default icon.
     */
    private Drawable loadDrawable(String filename) {
        Drawable drawable = null;
        try {
            String thePackage = context.getPackageName();
            int hpImageId = context.getResources().getIdentifier(filename, "drawable", thePackage);
            drawable = context.getResources().getDrawable(hpImageId);
        } catch (Exception ex) {
        }
        return drawable;
    }

    private void bindImage(String path, ItemViewHolder holder){
        // Matches both http and https URLs.
        if (path.startsWith("http")){
            ImageLoader imageLoader = new ImageLoader(context);
            imageLoader.displayImage(path, R.drawable.icon, holder.icon,null);

        }else{
            Drawable drawable = loadDrawable(path);
            if (drawable!=null)
                holder.icon.setImageDrawable(drawable);
            else
                holder.icon.setImageResource(R.drawable.icon);
        }
    }

    public void insertItem(Bookmark bookmark) {
        // Inserts just before the last element, which stays last; with 3 items the new one goes to
        // index 2. An empty list gives index -1 and throws IndexOutOfBoundsException.
        int addPosition = items.size() - 1;
        items.add(addPosition, bookmark);
        this.notifyDataSetChanged();
    }

    public void removeItem(Bookmark bookmark) {
        // Removes the first element equal to the argument; nothing happens if none matches.
        items.remove(bookmark);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        if (convertView == null) {
            // The context must be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new ItemViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.item_text);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_image);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        Bookmark item = items.get(position);
        holder.label.setText(item.getTitle());

        // Precedence is the in-memory bitmap, then iconUrl, then the site's icon.
        if (item.getBitmap()!=null){
            holder.icon.setImageBitmap(item.getBitmap());
        } else{
            if (item.iconUrl.length()>0){
                bindImage(item.iconUrl, holder);
            }else{
                bindImage(item.getSite().icon, holder);
            }
        }

        return convertView;
    }

    static class ItemViewHolder {
        TextView label;
        ImageView icon;
    }
}
