/*
 * Abstract list activity base that applies the app locale on creation, reports start and stop to
 * Google Analytics, and notifies ApplicationCloseProbe of each pause and resume.
 */
package com.valbeno.android.mycar.activity.app;

import android.app.ListActivity;
import android.os.Bundle;

import com.valbeno.android.mycar.locale.MyCarsLocale;

import com.google.android.gms.analytics.GoogleAnalytics;

public abstract class MyCarsListDialogActivity extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so a subclass that calls super first gets the locale before
        // it inflates its views.
        MyCarsLocale.useLocale(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationCloseProbe.notifyOnPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        ApplicationCloseProbe.notifyOnResume();
    }
}
