/*
 * Ordered list of wizard pages that is itself a tree node. Key lookup and flattening both walk the
 * pages in list order and delegate to each page.
 */
package com.valbeno.android.mycar.wizard.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An ordered list of wizard pages.
 */
public class PageList extends ArrayList<Page> implements PageTreeNode {

    public PageList(Page... pages) {
        // The list is a copy of the varargs, so changes to it leave the caller's array unchanged.
        super(Arrays.asList(pages));
    }

    @Override
    public Page findByKey(String key) {
        for (Page page : this) {
            // Each page may answer for itself or for pages nested under it.
            Page found = page.findByKey(key);
            if (found != null) {
                // The first match in list order wins, so a duplicate key later on is never found.
                return found;
            }
        }
        return null;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        for (Page page : this) {
            // Appends in list order, so the sequence follows the construction order.
            page.flattenCurrentPageSequence(dest);
        }
    }
}
