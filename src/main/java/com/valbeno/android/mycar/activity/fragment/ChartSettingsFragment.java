/*
 * Shows the chart preference screen from preferences_charts. A change of the chart theme list is
 * passed to MyCarsAbstractTheme.setChartTheme, after which the activity requests landscape and
 * then sensor orientation. The screen-navigation callback reports that it handled nothing.
 */
package com.valbeno.android.mycar.activity.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.locale.MyCarsAbstractTheme;
import com.valbeno.android.mycar.preferences.PrefsConstants;

/**
 * Settings for the charts.
 */
public class ChartSettingsFragment
        extends AbstractSettingFragment
        implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback, PrefsConstants {

    private void updateChartTheme(final String newTheme) {
        MyCarsAbstractTheme.setChartTheme(newTheme);

        // Requesting landscape and then sensor orientation, one right after the other, changes the
        // requested orientation twice. The activity ends up following the device sensor again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /* {@inheritDoc} */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // findPreference gives null if no preference has this key, so "chartsTheme" must be a
        // ListPreference in preferences_charts.
        addPreferencesFromResource(R.xml.preferences_charts);

        //Chart Theme
        ListPreference themePreference = (ListPreference) findPreference("chartsTheme");
        themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                updateChartTheme((String) newValue);
                // Returning true accepts the change, so the new theme value is stored.
                return true;
            }
        });

    }

    /**
     * Returning false reports that the screen request was not handled here.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        // Nothing to do here.
        return false;
    }
}
