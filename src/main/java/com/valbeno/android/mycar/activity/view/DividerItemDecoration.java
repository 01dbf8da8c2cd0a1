/*
 * RecyclerView decoration that paints one divider drawable below each visible child, across the
 * list's width between its left and right padding. The drawable comes from the theme's listDivider
 * attribute or from a given drawable resource.
 */
package com.valbeno.android.mycar.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Single-entry attribute array, so index 0 in the constructor reads listDivider.
     */
    private static final int[] ATTRS = new int[]{ android.R.attr.listDivider };

    private final Drawable mDivider;

    public DividerItemDecoration(final Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        this.mDivider = styledAttributes.getDrawable(0);
        // TypedArray instances are pooled and must be recycled once read.
        styledAttributes.recycle();
    }

    public DividerItemDecoration(final Context context, final int res) {
        this.mDivider = ContextCompat.getDrawable(context, res);
    }

    @Override
    public void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Each divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height; for a child bottom of 200, a margin of 8 and a 2-pixel
            // divider the bounds run from 208 to 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + this.mDivider.getIntrinsicHeight();

            this.mDivider.setBounds(left, top, right, bottom);
            this.mDivider.draw(c);
        }
    }

}
