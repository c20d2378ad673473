/*
 * A Filterable adapter for the address bar drop-down. The Filter's performFiltering runs on a
 * worker thread: it matches the cached bookmarks in memory and then queries the history database.
 * publishResults swaps the shown list and notifies the view. Bookmarks are loaded in the
 * constructor and again only on refresh(). URLs appear once, bookmarks fill at most 5 places and
 * the list holds at most 10. reset() empties the list without filtering.
 */
package com.sm.webbrowser;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.secretwebbrowser.webbrowser.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Drop-down list of the address bar: the bookmarks, then the history entries, whose URL or title
 * contains the typed text. A private session lists bookmarks only.
 */
public class SuggestionAdapter extends BaseAdapter implements Filterable {

    private static final int MAX_BOOKMARKS = 5;
    private static final int MAX_SUGGESTIONS = 10;

    private final Context context;
    private final boolean isPrivate;
    private final String dbName;
    private final BookmarkStore bookmarkStore;
    /**
     * volatile, so the filter's worker thread sees the list most recently assigned by the
     * constructor or refresh().
     */
    private volatile List<BookmarkEntry> bookmarks;
    /**
     * The list is replaced and never changed in place, so getCount and getView see either the old
     * list or the new one.
     */
    private List<BookmarkEntry> suggestions = new ArrayList<BookmarkEntry>();
    private Filter filter;

    public SuggestionAdapter(Context context, boolean isPrivate, String dbName) {
        this.context = context;
        this.isPrivate = isPrivate;
        this.dbName = dbName;
        bookmarkStore = new BookmarkStore(context, dbName);
        bookmarks = bookmarkStore.loadBookmarks(true, dbName);
    }

    /**
     * Empties the list shown.
     */
    public void reset() {
        suggestions = new ArrayList<BookmarkEntry>();
        notifyDataSetInvalidated();
    }

    /**
     * Reads the bookmarks again after they changed.
     */
    public void refresh() {
        bookmarks = bookmarkStore.loadBookmarks(true, dbName);
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable from one filter result to the
        // next.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused when one is given; a new one is inflated only when it is not.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.suggestion_row, parent, false);
        }
        BookmarkEntry entry = suggestions.get(position);
        ((TextView) row.findViewById(R.id.title)).setText(entry.getTitle());
        ((TextView) row.findViewById(R.id.url)).setText(entry.getUrl());
        return row;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Created on first use and kept, so every getFilter call returns the same Filter.
            filter = new SuggestionFilter();
        }
        return filter;
    }

    private static boolean matches(BookmarkEntry entry, String text) {
        // Both fields are lower-cased with the default locale, the same one the constraint is
        // lower-cased with in performFiltering.
        return entry.getUrl().toLowerCase(Locale.getDefault()).contains(text)
                || entry.getTitle().toLowerCase(Locale.getDefault()).contains(text);
    }

    private class SuggestionFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<BookmarkEntry> found = new ArrayList<BookmarkEntry>();
            // Null, empty or whitespace-only input gives an empty result.
            if (constraint != null && constraint.toString().trim().length() > 0) {
                String text = constraint.toString().trim().toLowerCase(Locale.getDefault());
                Set<String> urls = new HashSet<String>();
                for (BookmarkEntry entry : bookmarks) {
                    if (found.size() >= MAX_BOOKMARKS) {
                        break;
                    }
                    // urls.add returns false for a URL seen before, so a repeated bookmark is
                    // skipped. Because of the && order, only matching entries are recorded.
                    if (matches(entry, text) && urls.add(entry.getUrl())) {
                        found.add(entry);
                    }
                }
                // A private session never opens the history database.
                if (!isPrivate) {
                    try {
                        // A new helper is made for each filtering pass and closed in finally. It
                        // picks its file from AppState.isRedMode, not from dbName.
                        HistoryDatabase history = new HistoryDatabase(context);
                        try {
                            // Up to 10 rows are requested because some may repeat a bookmark URL.
                            // For example, 3 bookmarks plus 8 rows, one of them a repeat, gives 3
                            // + 7 = 10, and the loop stops there.
                            for (BookmarkEntry entry : history.findEntries(text, MAX_SUGGESTIONS)) {
                                if (found.size() >= MAX_SUGGESTIONS) {
                                    break;
                                }
                                if (urls.add(entry.getUrl())) {
                                    found.add(entry);
                                }
                            }
                        } finally {
                            history.close();
                        }
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            suggestions = results.values != null
                    ? (List<BookmarkEntry>) results.values : new ArrayList<BookmarkEntry>();
            // An empty result marks the data invalid rather than changed, so the shown list is not
            // redrawn with stale rows.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Choosing a suggestion puts its URL, not its title, into the text field.
            return ((BookmarkEntry) resultValue).getUrl();
        }
    }
}
