package com.valbeno.android.mycar.wizard.model;

/**
 * One line of the wizard's review: a page's title and chosen value (pageKey names the page).
 */
public class ReviewItem {

    private final String mTitle;
    private final String mDisplayValue;

    /**
     * pageKey is not kept; only the title and the value can be read back.
     */
    public ReviewItem(String title, String displayValue, String pageKey) {
        mTitle = title;
        mDisplayValue = displayValue;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDisplayValue() {
        return mDisplayValue;
    }
}
