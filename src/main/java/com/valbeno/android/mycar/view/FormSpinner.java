package com.valbeno.android.mycar.view;

import android.view.View;
import android.widget.Spinner;

/**
 * A spinner of a form with the row (label...) that holds it: hiding the form spinner hides the whole row.
 */
public class FormSpinner {
    private final Spinner mSpinner;
    private final View mRow;

    public FormSpinner(Spinner spinner, View row) {
        mSpinner = spinner;
        mRow = row;
    }

    public Spinner getSpinner() {
        return mSpinner;
    }

    /**
     * Acts on the row, not the spinner, so the label and the spinner hide together.
     */
    public void setVisibility(int visibility) {
        mRow.setVisibility(visibility);
    }
}
