/*
 * A GridView that can measure itself at the full height of all its rows instead of the height its
 * parent offers. Expansion is off by default, and while it is off, measuring is left to GridView.
 */
package fr.dalrovel.feedup.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView
{
	/**
	 * Read by onMeasure on every pass, so the flag should be set before the next layout. Setting
	 * it to true and then false later does not undo the height already written into the layout
	 * params.
	 */
	public boolean expanded = false;

	public ExpandableHeightGridView(final Context context)
    {
        super(context);
    }

    public ExpandableHeightGridView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExpandableHeightGridView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded()
    {
        return this.expanded;
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (isExpanded()) {
            // Calculate entire height by providing a very large height hint.
            // MEASURED_SIZE_MASK represents the largest height possible.
            final int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            // In AT_MOST mode GridView adds up the heights of all its rows, capped by the given
            // size. MEASURED_SIZE_MASK is the largest size a spec can carry, so in practice the
            // cap is never reached.
            super.onMeasure(widthMeasureSpec, expandSpec);

            final ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Storing the measured height in the layout params keeps the full height for later
            // layout passes. This needs the view to have layout params already, which it does once
            // it has been added to a parent.
            layoutParams.height = getMeasuredHeight();
        } else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setExpanded(final boolean expanded){
        this.expanded = expanded;
    }
}
