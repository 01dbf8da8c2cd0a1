package com.valbeno.android.mycar.activity.helper;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.view.FormSpinner;

/**
 * Wraps a Spinner and forwards only real selection changes. The first selection event after setup
 * is swallowed, and so is a repeat of the last position. Register listeners through this class,
 * not on the spinner.
 */
public class MyCarsSpinner implements OnItemSelectedListener {

    private static final String TAG = "MyCarsSpinner";

    /**
     * Position of the last event seen, whether it was forwarded or swallowed.
     */
    private int lastPosition = 0;
    private boolean isInitialized = false;
    private OnItemSelectedListener spinnerDefaultListener = null;
    private OnItemSelectedListener widgetWatcherListener = null;
    private FormSpinner formSpinner;

    private final Spinner spinner;


    /**
     * @param spinner    monitor changes for this spinner and act as if selection did not change.
     */
    public MyCarsSpinner(Spinner spinner) {

        this.spinner = spinner;

        // This wrapper must stay the spinner's listener, because replacing it on the spinner
        // bypasses the filtering.
        spinner.setOnItemSelectedListener(this);
    }

    /**
     * @param formSpinner    monitor changes for this form spinner and act as if selection did not change.
     */
    public MyCarsSpinner(FormSpinner formSpinner) {

        this.spinner = formSpinner.getSpinner();

        spinner.setOnItemSelectedListener(this);

        this.formSpinner = formSpinner;
    }

    public SpinnerAdapter getAdapter() {
        return spinner.getAdapter();
    }

    public Object getItemAtPosition(int position) {
        return spinner.getItemAtPosition(position);
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public final ViewParent getParent() {
        return spinner.getParent();
    }

    public Object getSelectedItem() {
        return spinner.getSelectedItem();
    }

    public long getSelectedItemId() {
        return spinner.getSelectedItemId();
    }

    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public void invalidate() {
        spinner.invalidate();
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Callback method to be invoked when an item in this view has been selected. This callback is invoked only when
     * the newly selected position is different from the previously selected position or if there was no selected
     * item.
     *
     * @param parent   The AdapterView where the selection happened
     * @param view     The view within the AdapterView that was clicked
     * @param position The position of the view in the adapter
     * @param id       The row id of the item that is selected
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first event is never forwarded, whatever its position. A setSelection made before
        // that event therefore reaches no listener.
        if (!isInitialized) {
            if (ApplicationUtils.isDebug()) {
                Log.d(TAG, "Ignoring onItemSelected for intialization on position: " + position);
            }
            isInitialized = true;
        } else if (lastPosition == position) {
            if (ApplicationUtils.isDebug()) {
                Log.d(TAG, "Ignoring onItemSelected for same position: " + position);
            }
        } else {
            if (ApplicationUtils.isDebug()) {
                Log.d(TAG,"Passing on onItemSelected for different position: " + lastPosition + " -> " + position);

                if (ApplicationUtils.isDebug()) {
                    String name = "MyCarsSpinner:"+ hashCode()+"/" ;

                    if (spinnerDefaultListener != null) {
                        name += spinnerDefaultListener.getClass().getName();
                    }
                    name += "/"+lastPosition + "/onItemSelected:"+position;

                    Log.d(TAG,name);
                }
            }
            // The default listener runs before the widget watcher.
            if (spinnerDefaultListener != null) {
                spinnerDefaultListener.onItemSelected(parent, view, position, id);
            }

            if (widgetWatcherListener != null) {
                widgetWatcherListener.onItemSelected(parent, view, position, id);
            }
        }
        // Updated in every branch, so a swallowed event still becomes the base for the next
        // comparison.
        lastPosition = position;

    }

    /**
     * Callback method to be invoked when the selection disappears from this
     * view. The selection can disappear for instance when touch is activated
     * or when the adapter becomes empty.
     *
     * @param parent The AdapterView that now contains no selected item.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Not filtered: losing the selection is always forwarded and leaves lastPosition
        // unchanged.
        if (spinnerDefaultListener != null) {
            spinnerDefaultListener.onNothingSelected(parent);
        }

        if (widgetWatcherListener != null) {
            widgetWatcherListener.onNothingSelected(parent);
        }
    }

    public void setAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }

    public void setEnabled(boolean enabled) {
        spinner.setEnabled(enabled);
    }

    /**
     * Registers a callback to be invoked when the item selected changes. <br/>
     * We only listen to real selection events.
     *
     * @param listener The callback that will run
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // Null clears the listener.
        this.spinnerDefaultListener = listener;
    }

    public void setSelection(int position) {
        if (getSelectedItemPosition() == position) return;   // do nothing
        if (position > 0 && position > spinner.getCount() -1) {
            // position is beyond the item count: reset the selection first
            spinner.setSelection(0);
        }
        spinner.setSelection(position);
    }

    /**
     * Forward to form spinner widget.
     */
    public void setVisibility(int visibility) {
        if (formSpinner != null) {
            formSpinner.setVisibility(visibility);
        } else {
            spinner.setVisibility(visibility);
        }
    }

    /**
     * Registers a second callback that receives the same selection events, so client code can react to
     * widget changes.
     *
     * @param widgetWatcherListener watcher for the daughter fields
     */
    public void setWidgetWatcherListener(OnItemSelectedListener widgetWatcherListener) {
        // Null clears the watcher.
        this.widgetWatcherListener = widgetWatcherListener;
    }
}
