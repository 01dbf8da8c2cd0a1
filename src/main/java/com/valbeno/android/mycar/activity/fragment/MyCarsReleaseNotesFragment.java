/*
 * Supplies the release notes text, title and tracker path to the MyCarsInfoFragment base through
 * its three overridden hooks.
 */
package com.valbeno.android.mycar.activity.fragment;

import com.valbeno.android.mycar.activity.R;

public class MyCarsReleaseNotesFragment extends MyCarsInfoFragment {

    @Override
    protected int getInfoTextId() {
        return R.string.release_notes_message;
    }

    @Override
    protected String getTrackerText() {
        return "/releaseNotes";
    }

    @Override
    protected int getTitleId() {
        return R.string.menu_release_notes;
    }
}
