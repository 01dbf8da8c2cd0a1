package com.valbeno.android.mycar.activity.app;

import android.app.ListActivity;
import android.os.Bundle;

import com.valbeno.android.mycar.locale.MyCarsLocale;

import tracking.LifecycleTracker;

public abstract class MyCarsListDialogActivity extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyCarsLocale.useLocale(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        LifecycleTracker.getInstance(this).onActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LifecycleTracker.getInstance(this).onActivityStop(this);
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
