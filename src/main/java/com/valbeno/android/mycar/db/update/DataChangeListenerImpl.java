/*
 * Holds data changes back until a nested listener is attached, then passes them on. While no
 * listener is set, onChange and onChanges gather changes in a set. setDataChangeListener hands the
 * whole batch to the new listener and empties the set. From then on, every change is forwarded
 * straight away until removeDataChangeListener detaches the listener.
 */
package com.valbeno.android.mycar.db.update;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * DataChangeListener implementation
 */
public class DataChangeListenerImpl implements DataChangeListener {

    private static final String TAG = "DataChangeListenerImpl";

    // Data changes
    private Set<DataChange> mDataChanges = new HashSet<>();
    // Nested listener
	private DataChangeListener mNestedListener;

	/**
     * Remove data change listener
     */
    public void removeDataChangeListener() {
		mNestedListener = null;
	}
	
	/**
	 * Set data change listener
	 */
	public void setDataChangeListener(DataChangeListener listener) {
		mNestedListener = listener;
        // Pending changes are delivered in one onChanges call, so the listener passed here must
        // not be null while any are waiting.
        if (!mDataChanges.isEmpty()) {
            Log.i(TAG, "Notify nested listener for:" + mDataChanges.size() + " changes");
            mNestedListener.onChanges(mDataChanges);
            mDataChanges.clear();
        }
	}
	
	/**
	 * Reset changes
	 */
	public void resetChanges() {
		mDataChanges.clear();
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public ListenerPriority getPriority() {
        return ListenerPriority.HIGH;
    }

    /**
	 * {@inheritDoc}
	 */
	@Override
	public void onChange(DataChange dataChange) {
		if (mNestedListener == null) {
			// Changes are buffered in a HashSet, so a change equal to one already held is stored
			// only once.
			mDataChanges.add(dataChange);
		} else {
			mNestedListener.onChange(dataChange);
		}
		
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void onChanges(Set<DataChange> dataChanges) {
        if (mNestedListener == null) {
            for (DataChange dataChange : dataChanges) {
                mDataChanges.add(dataChange);
            }
        } else {
            mNestedListener.onChanges(dataChanges);
        }
    }
}
