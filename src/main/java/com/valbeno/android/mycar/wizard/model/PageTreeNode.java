package com.valbeno.android.mycar.wizard.model;

import java.util.ArrayList;

/**
 * For internal use
 */
interface PageTreeNode {

    /**
     * Flattens the {@link PageList} elements into a flat list of pages.
     *
     * @param dest The destination list
     */
    void flattenCurrentPageSequence(ArrayList<Page> dest);

    /**
     * Locates a page by its key
     */
    Page findByKey(String key);

}
