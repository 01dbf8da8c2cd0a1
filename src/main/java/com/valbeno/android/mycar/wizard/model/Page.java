package com.valbeno.android.mycar.wizard.model;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * A wizard page: its data (simple value under the key "_"), title (also its key) and fragment.
 */
public abstract class Page implements PageTreeNode {

    /**
     * Receives notifyDataChanged; here it is the wizard model.
     */
    protected ModelCallbacks mCallbacks;
    protected Bundle mData = new Bundle();
    protected String mTitle;
    protected boolean mRequired;

    protected Page(ModelCallbacks callbacks, String title) {
        mCallbacks = callbacks;
        mTitle = title;
    }

    public abstract Fragment createFragment();

    public abstract void getReviewItems(ArrayList<ReviewItem> dest);

    public Bundle getData() {
        return mData;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The key is the title, so two pages with the same title clash, and findByKey returns the
     * first of them.
     */
    public String getKey() {
        return mTitle;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public Page setRequired(boolean required) {
        mRequired = required;
        return this;
    }

    public boolean isCompleted() {
        // A page with nothing to fill in counts as completed; choice pages override this.
        return true;
    }

    public void notifyDataChanged() {
        mCallbacks.onPageDataChanged(this);
    }

    /** Stores the page's choice (called when the wizard finishes) */
    public void persistChange() {
    }

    /** Reloads the page after a change of a page it depends on */
    public void loadPage() {
    }

    public boolean dependsOnPage(Page page) {
        return false;
    }

    @Override
    public Page findByKey(String key) {
        // A leaf matches only itself. The title must not be null, or this throws.
        return getKey().equals(key) ? this : null;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        // A leaf adds itself; a PageList adds its children in order.
        dest.add(this);
    }
}
