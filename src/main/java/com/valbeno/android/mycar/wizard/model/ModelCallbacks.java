package com.valbeno.android.mycar.wizard.model;

/**
 * Implemented by the wizard model; pages call these methods to report changes.
 */
public interface ModelCallbacks {

    /**
     * Informs that the internal model had changed the page.
     * Callback not specifying the page that was changed.
     */
    void onPageTreeChanged();

    /**
     * Informs that a specific page had changed.
     *
     * @param changedPage The page that had changed
     */
    void onPageDataChanged(Page changedPage);

}
