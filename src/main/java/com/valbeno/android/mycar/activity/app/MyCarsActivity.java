/*
 * Base activity for the app's screens: it applies the user's theme and locale, reports start and
 * stop to Google Analytics, and forwards pause and resume to ApplicationCloseProbe. Through
 * ApplicationCloseProbe, a pausing screen arms a backup alarm and a resuming screen cancels it. A
 * static created flag, shared by every subclass, is set on the first resume. Later resumes compare
 * the stored theme and the locale result, and on a change they force recreation by flipping the
 * requested orientation.
 */
package com.valbeno.android.mycar.activity.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.valbeno.android.mycar.locale.MyCarsAbstractTheme;
import com.valbeno.android.mycar.locale.MyCarsLocale;
import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class MyCarsActivity extends androidx.appcompat.app.AppCompatActivity {

    private int mCurrentTheme;
    /**
     * Static, so one flag covers all screens. It is set on a resume and cleared on any destroy,
     * after which the next resume skips the theme check.
     */
    private static boolean created = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    public void checkThemeChange() {
        boolean rateConfigChanged = MyCarsLocale.useLocale(this);
        if (created && (mCurrentTheme != MyCarsAbstractTheme.getTheme() || rateConfigChanged)) {
            // Refresh view to apply theme settings
            this.mCurrentTheme = MyCarsAbstractTheme.getTheme();

            // Force a configuration change: set landscape, then back to sensor orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(this.getClass().getSimpleName(), "onActivityResult: " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(this.getClass().getSimpleName(), "onCreate");

        // The theme is set before super.onCreate so it is in place when the window is built, and
        // set again after useLocale.
        setTheme(MyCarsAbstractTheme.getTheme());
        super.onCreate(savedInstanceState);

        MyCarsLocale.useLocale(this);
        this.mCurrentTheme = MyCarsAbstractTheme.getTheme();
        setTheme(this.mCurrentTheme);
        
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        Log.d(this.getClass().getSimpleName(), "onDestroy");
        super.onDestroy();
        created = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(this.getClass().getSimpleName(), "onOptionsItemSelected");
        switch (item.getItemId()) {
            // The action bar's home/up item simply finishes this screen.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        Log.d(this.getClass().getSimpleName(), "onPause");
        super.onPause();
        ApplicationCloseProbe.notifyOnPause();
    }

    @Override
    protected void onResume() {
        Log.d(this.getClass().getSimpleName(), "onResume");
        super.onResume();
        ApplicationCloseProbe.notifyOnResume();
        this.checkThemeChange();
        if (!created) {
            created = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
