/*
 * Supplies the about text, title and tracker path to the MyCarsInfoFragment base through its three
 * overridden hooks.
 */
package com.valbeno.android.mycar.activity.fragment;

import com.valbeno.android.mycar.activity.R;

public class MyCarsAboutFragment extends MyCarsInfoFragment {

    @Override
    protected int getInfoTextId() {
        return R.string.about_message;
    }

    @Override
    protected String getTrackerText() {
        return "/about";
    }

    @Override
    protected int getTitleId() {
        return R.string.menu_about;
    }
}
