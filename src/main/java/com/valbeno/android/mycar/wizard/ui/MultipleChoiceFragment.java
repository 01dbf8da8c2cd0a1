/*
 * Fragment for a multiple-choice page, reusing SingleChoiceFragment's setup with multiple choice
 * mode. The checked choices are stored as a string list under "_" in the page data. Each tap
 * rebuilds the whole list from the ListView's checked positions and notifies the page.
 */
package com.valbeno.android.mycar.wizard.ui;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * The list of a multiple choice page's choices; the checked ones are stored in the page as a list.
 */
public class MultipleChoiceFragment extends SingleChoiceFragment {

    public static MultipleChoiceFragment create(String key) {
        // Creates the fragment with the page key in its arguments.
        return withKey(new MultipleChoiceFragment(), key);
    }

    @Override
    protected int getChoiceMode() {
        return ListView.CHOICE_MODE_MULTIPLE;
    }

    @Override
    protected boolean isChosen(String choice) {
        ArrayList<String> selections = mPage.getData().getStringArrayList("_");
        // No stored list yet means nothing is checked.
        return selections != null && selections.contains(choice);
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        ArrayList<String> selections = new ArrayList<>();
        SparseBooleanArray checked = l.getCheckedItemPositions();
        // Unchecked positions can remain in the array with false, hence the valueAt test;
        // positions come in ascending order.
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                // Choices [A, B, C] with checked {0: true, 1: false, 2: true} give [A, C].
                selections.add(mPage.getChoices().get(checked.keyAt(i)));
            }
        }
        // Replaces the stored list each time rather than editing it.
        mPage.getData().putStringArrayList("_", selections);
        mPage.notifyDataChanged();
    }
}
