/*
 * Shows a list of domain strings as rows built from the item_icon_right layout, each with a cancel
 * button that deletes its domain. A delete removes the domain from DomainStore by its string, then
 * removes it from the list handed in (the same list given to the superclass), then redraws the
 * rows and shows a toast.
 */
package app.browser.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.browser.core.DomainStore;

import fr.dalrovel.feedup.R;

import java.util.List;

public class DomainListAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final int layoutResId;
    private final List<String> list;

    public DomainListAdapter(Context context, List<String> list) {
        super(context, R.layout.item_icon_right, list);
        this.context = context;
        this.layoutResId = R.layout.item_icon_right;
        this.list = list;
    }

    /**
     * Keeps a row's two child views in the row's tag, so findViewById runs only when a row is
     * first inflated.
     */
    public static class ViewHolder {
        public TextView domain;
        public ImageButton cancel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            holder = new ViewHolder();

            holder.domain = convertView.findViewById(R.id.whitelist_item_domain);
            holder.cancel = convertView.findViewById(R.id.whitelist_item_cancel);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder that was stored when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.domain.setText(list.get(position));
        // The listener is set again on every bind, so a recycled row's button acts on the position
        // that row now shows.
        holder.cancel.setOnClickListener(v -> {
            new DomainStore(context).removeDomain(list.get(position));
            list.remove(position);
            notifyDataSetChanged();
            MessageUtils.show(context, R.string.toast_delete_successful);
        });


        return convertView;
    }
}
