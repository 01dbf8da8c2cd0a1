/*
 * Gives a toolbar activity a ListActivity-style API. Each time content is set, it finds the
 * android.R.id.list view, attaches the android.R.id.empty view if the layout has one, and forwards
 * item clicks to onListItemClick.
 */
package com.valbeno.android.mycar.activity.app;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Toolbar activity with the ListActivity API on the {@code @android:id/list} view of its layout.
 */
public abstract class MyCarsListActivity extends MyCarsToolbarActivity {
    private ListView mList;

    @Override
    public void onContentChanged() {
        // onContentChanged runs after each setContentView, so the list is looked up again for the
        // new layout.
        super.onContentChanged();
        mList = findViewById(android.R.id.list);
        if (mList != null) {
            View empty = findViewById(android.R.id.empty);
            if (empty != null) {
                mList.setEmptyView(empty);
            }
            mList.setOnItemClickListener((parent, v, position, id) -> onListItemClick(mList, v, position, id));
        }
    }

    public ListView getListView() {
        return mList;
    }

    public void setListAdapter(ListAdapter adapter) {
        // Valid only after setContentView with a layout holding android.R.id.list; before that
        // mList is null.
        mList.setAdapter(adapter);
    }

    /**
     * Empty by default; subclasses override it to react to item clicks.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }
}
