/*
 * Backs a wizard page whose visible choice labels map by position to a parallel array of stored
 * preference values. setChoices fills the labels and the values from resources (or labels from a
 * given array) and can preselect the label whose preference value matches a given one.
 * persistChange then maps the selected label back to its preference value and passes it to the
 * PreferenceSetter.
 */
package com.valbeno.android.mycar.wizard.model;

import android.content.Context;

import java.util.Arrays;

public class SingleFixedPreferenceChoicePage extends SingleFixedChoicePage {
    public SingleFixedPreferenceChoicePage(Context context, ModelCallbacks callbacks,
            int titleResourceId, SingleFixedPreferenceChoicePage.PreferenceSetter prefSetter) {
        super(callbacks, context.getString(titleResourceId));
        mContext = context;
        mPrefSetter = prefSetter;
    }
    @Override
    public void persistChange() {
        super.persistChange();
        String value = getSelectedValue();
        // Finds the selected label's position; with duplicate labels the first match wins, and if
        // nothing matches the setter is not called.
        for (int index = 0; index < mChoices.size(); index++) {
            if (mChoices.get(index).equals(value)) {
                // The label index doubles as the index into prefValues, so both arrays must share
                // order and length.
                mPrefSetter.setPref(prefValues[index]);
                break;
            }
        }
    }

    SingleFixedPreferenceChoicePage setChoices(int choicesResourceId, int prefSetterResourceId) {
        mChoices.clear();
        mChoices.addAll(Arrays.asList(mContext.getResources().getStringArray(choicesResourceId)));
        prefValues = mContext.getResources().getStringArray(prefSetterResourceId);
        return this;
    }

    public SingleFixedPreferenceChoicePage setChoices(int choicesResourceId, int prefSetterResourceId, String val) {
        setChoices(choicesResourceId, prefSetterResourceId);
        int i = 0;
        // Example: prefValues {"a","b"} and val "b" give i = 1, selecting the second label; with
        // no match the current value is left unchanged.
        for (String prefVal: prefValues) {
            if (prefVal.equals(val)) {
                setValue(mChoices.get(i));
                break;
            }
            i++;
        }
        return this;
    }

    /**
     * Same as the resource-based overload, except the labels come from the given array.
     */
    SingleFixedPreferenceChoicePage setChoices(String[] choicesArray, int prefSetterResourceId, String val) {
        mChoices.clear();
        mChoices.addAll(Arrays.asList(choicesArray));
        prefValues = mContext.getResources().getStringArray(prefSetterResourceId);
        int i = 0;
        for (String prefVal: prefValues) {
            if (prefVal.equals(val)) {
                setValue(mChoices.get(i));
                break;
            }
            i++;
        }
        return this;
    }

    public interface PreferenceSetter {
        void setPref(String value);
    }
    private String[] prefValues;
    private PreferenceSetter mPrefSetter;
    final Context mContext;
}
