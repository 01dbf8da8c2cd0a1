package com.valbeno.android.mycar.activity.helper;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter over the rows of a Cursor.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Cursor mCursor;

    public CursorRecyclerAdapter(Cursor cursor) {
        mCursor = cursor;
    }

    @Override
    public int getItemCount() {
        // A null cursor shows an empty list.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The subclass reads the row the cursor now points at.
        mCursor.moveToPosition(position);
        onBindViewHolder(holder, mCursor);
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    /**
     * Swap in a new Cursor, returning the old Cursor (not closed), or null if it is the same instance.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // The caller closes the returned old cursor; this adapter never closes one.
        if (mCursor == newCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        mCursor = newCursor;
        notifyDataSetChanged();
        return oldCursor;
    }
}
