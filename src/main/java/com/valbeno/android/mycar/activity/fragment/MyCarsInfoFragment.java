/*
 * Base for information screens. It inflates the mycars_info layout and fills its info_text view
 * from getInfoTextId. Once the activity is created, it sets the action bar title from getTitleId.
 */
package com.valbeno.android.mycar.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsBasicFragment;

public abstract class MyCarsInfoFragment extends MyCarsBasicFragment {

    protected abstract int getInfoTextId();

    protected abstract String getTrackerText();

    protected abstract int getTitleId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Done in onActivityCreated because the action bar belongs to the host activity, which
        // exists by then.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getTitleId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mycars_info, container, false);
        ((TextView) view.findViewById(R.id.info_text)).setText(getInfoTextId());
        return view;
    }
}
