/*
 * Wizard page that allows several selections, stored as a string list under the key "_" in the
 * page data. The page is complete once that list has at least one entry.
 */
package com.valbeno.android.mycar.wizard.model;

import androidx.fragment.app.Fragment;

import com.valbeno.android.mycar.wizard.ui.MultipleChoiceFragment;

import java.util.ArrayList;

public class MultipleFixedChoicePage extends SingleFixedChoicePage {

    /**
     * Creating page to choose an option.
     *
     * @param callbacks The callback
     * @param title     The page title
     */
    public MultipleFixedChoicePage(ModelCallbacks callbacks, String title) {

        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return MultipleChoiceFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {

        // Selections are joined with ", ", so picks A and B give "A, B". When nothing is selected,
        // a review item with an empty value is still added.
        StringBuilder sb = new StringBuilder();
        ArrayList<String> selections = mData.getStringArrayList("_");
        if (selections != null && selections.size() > 0) {
            for (String selection : selections) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(selection);
            }
        }
        dest.add(new ReviewItem(getTitle(), sb.toString(), getKey()));
    }

    @Override
    public boolean isCompleted() {

        ArrayList<String> selections = mData.getStringArrayList("_");
        return (selections != null && selections.size() > 0);
    }
}
