/*
 * Page with a fixed list of choices and a single selection. The selection is stored as a string
 * under "_" in the page data, and its fragment is created by the page's key. The page counts as
 * completed once a non-empty value is selected.
 */
package com.valbeno.android.mycar.wizard.model;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.valbeno.android.mycar.wizard.ui.SingleChoiceFragment;

import java.util.ArrayList;

/**
 * A page where one of fixed choices is selected.
 */
public class SingleFixedChoicePage extends Page {

    /**
     * Starts empty; getChoices hands out this same list, so callers fill it in place.
     */
    protected ArrayList<String> mChoices = new ArrayList<>();

    public SingleFixedChoicePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        // Passes only the key; the fragment gets the page back through its activity.
        return SingleChoiceFragment.create(getKey());
    }

    public ArrayList<String> getChoices() {
        return mChoices;
    }

    public String getSelectedValue() {
        // Null until setValue has run.
        return mData.getString("_");
    }

    public void setValue(String value) {
        mData.putString("_", value);
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // The value may be null when nothing is chosen yet.
        dest.add(new ReviewItem(getTitle(), getSelectedValue(), getKey()));
    }

    @Override
    public boolean isCompleted() {
        // Both null and "" count as not completed.
        return !TextUtils.isEmpty(getSelectedValue());
    }
}
