package app.feed.adapter;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over a Cursor: each position is bound through
 * onBindViewHolder(holder, cursor) with the cursor moved to that row.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor cursor;

    public CursorRecyclerAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Called with the cursor already on the row to bind; implementations leave it open and in
     * place.
     */
    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        // position is below getItemCount, so the cursor lands on a row.
        cursor.moveToPosition(position);
        onBindViewHolder(holder, cursor);
    }

    @Override
    public int getItemCount() {
        return (cursor != null) ? cursor.getCount() : 0;
    }

    /**
     * Lists the rows of newCursor and closes the cursor it replaces.
     */
    public void swapCursor(Cursor newCursor) {
        // Passing the current cursor again changes nothing and does not close it.
        if (newCursor == cursor) {
            return;
        }
        Cursor old = cursor;
        cursor = newCursor;
        // The list is told before the old cursor closes, so it never binds from a closed one.
        notifyDataSetChanged();
        if (old != null) {
            old.close();
        }
    }
}
