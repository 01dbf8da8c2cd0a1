/*
 * Base for preference screens. Once the activity exists it shows the preference screen's title in
 * the action bar. TimePickerPreference entries open in a TimePreferenceDialogFragmentCompat, while
 * other preferences keep the library's default dialogs.
 */
package com.valbeno.android.mycar.activity.fragment;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.valbeno.android.mycar.preferences.TimePickerPreference;
import com.valbeno.android.mycar.preferences.TimePreferenceDialogFragmentCompat;

/**
 * Base of the settings screens: opens a TimePickerPreference in its time dialog.
 */
public abstract class AbstractSettingFragment extends PreferenceFragmentCompat {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs an AppCompatActivity host with a support action bar, or this line throws.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getPreferenceScreen().getTitle());
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof TimePickerPreference) {
            DialogFragment dialog = TimePreferenceDialogFragmentCompat.newInstance(preference.getKey());
            // A preference dialog finds its preference through its target fragment, so the target
            // must be this fragment.
            dialog.setTargetFragment(this, 0);
            // Same tag PreferenceFragmentCompat uses for its own dialogs, which it checks to avoid
            // stacking a second dialog.
            dialog.show(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
