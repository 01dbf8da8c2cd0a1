/*
 * Base wizard model holding the tree of pages from onNewRootPageList. When a page reports a data
 * change, every page in the current sequence that depends on it is reloaded, then the one
 * registered listener is told. Lookups by key and the flattened page order both go through the
 * root PageList.
 */
package com.valbeno.android.mycar.wizard.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A wizard: the page tree of onNewRootPageList; a page's change reloads the pages depending on it.
 */
public abstract class AbstractWizardModel implements ModelCallbacks {

    /**
     * Assigned before onNewRootPageList runs, so subclasses can use it while building pages.
     */
    protected Context mContext;
    private final PageList mRootPageList;
    private ModelCallbacks mListener;

    public AbstractWizardModel(Context context) {
        mContext = context;
        // Called from the base constructor, so a subclass's own fields are not initialized yet
        // when it builds the list.
        mRootPageList = onNewRootPageList();
    }

    protected abstract PageList onNewRootPageList();

    @Override
    public void onPageDataChanged(Page page) {
        // Uses a fresh flattened copy of the current sequence.
        for (Page dependent : getCurrentPageSequence()) {
            if (dependent.dependsOnPage(page)) {
                // Dependents reload before the listener is told, so the listener sees their
                // updated state.
                dependent.loadPage();
            }
        }
        if (mListener != null) {
            mListener.onPageDataChanged(page);
        }
    }

    @Override
    public void onPageTreeChanged() {
        if (mListener != null) {
            mListener.onPageTreeChanged();
        }
    }

    public void registerListener(ModelCallbacks listener) {
        // Holds one listener; a new call replaces the old one and null stops notifications.
        mListener = listener;
    }

    public Page findByKey(String key) {
        return mRootPageList.findByKey(key);
    }

    /**
     * Builds a new list on every call, in depth-first order of the page tree.
     */
    public List<Page> getCurrentPageSequence() {
        ArrayList<Page> pages = new ArrayList<>();
        mRootPageList.flattenCurrentPageSequence(pages);
        return pages;
    }
}
