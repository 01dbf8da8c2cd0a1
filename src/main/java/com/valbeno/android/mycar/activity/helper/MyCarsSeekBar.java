package com.valbeno.android.mycar.activity.helper;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

/**
 * Forwards seek bar events to a listener and a widget watcher.
 */

public class MyCarsSeekBar implements OnSeekBarChangeListener {

    private OnSeekBarChangeListener listener = null;
    private OnSeekBarChangeListener widgetWatcherListener = null;

    private final SeekBar seekBar;

    /**
     * @param seekBar    monitor changes for this seek bar.
     */
    public MyCarsSeekBar(SeekBar seekBar) {

        // This wrapper takes the seek bar's single listener slot. Calling
        // seekBar.setOnSeekBarChangeListener directly afterwards would cut it off, so register
        // callbacks through the setters here.
        this.seekBar = seekBar;
        seekBar.setOnSeekBarChangeListener(this);
    }


    public SeekBar getSeekBar() {
        return seekBar;
    }

    /**
     * Notification that the progress level has changed. Clients can use the fromUser parameter to distinguish
     * user-initiated changes from those that occurred programmatically.
     *
     * @param seekBar  The SeekBar whose progress has changed
     * @param progress The current progress level. This will be in the range 0..max where max was set by setMax(int).
     *                 (The default value for max is 100.)
     * @param fromUser True if the progress change was initiated by the user.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The main listener always runs before the widget watcher, and either may be absent.
        if (listener != null) {
            listener.onProgressChanged(seekBar, progress, fromUser);
        }
        if (widgetWatcherListener != null) {
            widgetWatcherListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    /**
     * Notification that the user has started a touch gesture. Clients may want to use this to disable
     * advancing the seekbar.
     *
     * @param seekBar The SeekBar in which the touch gesture began
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStartTrackingTouch(seekBar);
        }
        if (widgetWatcherListener != null) {
            widgetWatcherListener.onStartTrackingTouch(seekBar);
        }
    }

    /**
     * Notification that the user has finished a touch gesture. Clients may want to use this to re-enable
     * advancing the seekbar.
     *
     * @param seekBar The SeekBar in which the touch gesture began
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStopTrackingTouch(seekBar);
        }
        if (widgetWatcherListener != null) {
            widgetWatcherListener.onStopTrackingTouch(seekBar);
        }
    }

    /**
     * Registers the callback that receives the seek bar changes. A null listener is ignored.
     *
     * @param listener The callback that will run
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // Because null is ignored, a listener that has been set can be replaced but never cleared.
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Registers a second callback that receives the same events, so client code can react to widget changes.
     * A null listener is ignored.
     *
     * @param widgetWatcherListener watcher for the daughter fields
     */
    public void setWidgetWatcherListener(OnSeekBarChangeListener widgetWatcherListener) {
        // Like the main listener, the watcher can be replaced but not removed.
        if (widgetWatcherListener != null) {
            this.widgetWatcherListener = widgetWatcherListener;
        }
    }
}
