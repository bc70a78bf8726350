/*
 * Binds BookmarkEntry rows to the model_item_history layout for a list view. Each row gets title,
 * address and the entry time in a short date and time format.
 */
package app.core.common.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.browser.database.BookmarkEntry;

import fr.dalrovel.feedup.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of visited or saved pages: title, address and (hidden unless a caller shows it) the visit
 * time.
 */
public class HistoryAdapter extends ArrayAdapter<BookmarkEntry> {

    public HistoryAdapter(Context context, List<BookmarkEntry> entries) {
        super(context, R.layout.model_item_history, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as is; only a first use inflates the layout.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.model_item_history, parent, false);
        // Every field is set on each bind, so a reused row never keeps text from its previous
        // entry.
        BookmarkEntry entry = getItem(position);
        ((TextView) view.findViewById(R.id.record_item_title)).setText(entry.getTitle());
        ((TextView) view.findViewById(R.id.record_item_url)).setText(entry.getURL());
        ((TextView) view.findViewById(R.id.record_item_time)).setText(
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(entry.getTime())));
        return view;
    }
}
