package com.valbeno.android.mycar.view;

import android.view.View;
import android.widget.TextView;

import com.valbeno.android.utils.StringUtils;

public class ViewSetterHelper {

    /**
     * Tells if the value entered is empty, "0" or "-0".
     *
     * @param value The value
     * @return true if the value is empty or zero
     */
    public static boolean isValueSet(String value) {

        // Returns true when the value should be treated as absent: empty, "0" or "-0".
        return StringUtils.isEmpty(value) || "0".equals(value) || "-0".equals(value);
    }


    /**
     * Set the int value of a row (including textView) accordingly with it's content, if the value is not positive
     * the row will be hidden.
     *
     * @param textView The text view to set the value on
     * @param row      The row to be hidden if value is not positive
     * @param value    The value to be set
     */
    public static void setTextValue(TextView textView, View row, int value) {

        // Zero and negative values both hide the row; the text view is then left untouched.
        if (value <= 0) {
            row.setVisibility(View.GONE);
        } else {
            row.setVisibility(View.VISIBLE);
            textView.setText(Integer.toString(value));
        }
    }

    /**
     * Set the string value of a row (including textView) accordingly with it's content, if the string is empty or
     * zero the row will be hidden.
     *
     * @param textView The text view to set the value on
     * @param row      The row to be hidden if value is empty
     * @param value    The value to be set
     */
    public static void setTextValue(TextView textView, View row, String value) {

        // Empty, "0" and "-0" hide the row without changing the text view.
        if (isValueSet(value)) {
            row.setVisibility(View.GONE);
        } else {
            row.setVisibility(View.VISIBLE);
            textView.setText(value);
        }
    }

}
