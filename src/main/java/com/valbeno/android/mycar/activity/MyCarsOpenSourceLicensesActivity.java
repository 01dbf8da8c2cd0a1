/*
 * Shows the open source licenses screen by putting MyCarsOpenSourceLicensesFragment in the content
 * frame of the main_home layout, under the toolbar activity.
 */
package com.valbeno.android.mycar.activity;

import android.os.Bundle;

import com.valbeno.android.mycar.activity.app.MyCarsToolbarActivity;
import com.valbeno.android.mycar.activity.fragment.MyCarsOpenSourceLicensesFragment;

public class MyCarsOpenSourceLicensesActivity
    extends MyCarsToolbarActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_home);

        // A new fragment replaces the content on every onCreate, recreation included.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new MyCarsOpenSourceLicensesFragment()).commit();
    }
}
