/*
 * Grid view that, once expanded, measures itself as tall as all its rows instead of one screen.
 * This lets it sit inside a scrolling parent without scrolling itself. The flag changes only how
 * onMeasure sizes the height.
 */
package com.valbeno.android.mycar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, when expanded, takes the height of all its rows (to live inside a ScrollView).
 */
public class ExpandableHeightGridView extends GridView {
    /**
     * Off by default, so the grid measures like a plain GridView until setExpanded(true).
     */
    private boolean mExpanded = false;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        // No layout is requested here; the change applies at the next measure pass.
        mExpanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mExpanded) {
            // AT_MOST with a very large size makes GridView measure every row. The value is
            // shifted right by 2 because MeasureSpec keeps the mode in the top two bits.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            // Pins the layout height to the full content height so the parent lays out the whole
            // grid.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
