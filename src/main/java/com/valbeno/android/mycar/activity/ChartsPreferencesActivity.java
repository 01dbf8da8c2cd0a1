/*
 * Hosts the chart settings fragment under a toolbar with an up arrow, uses the charts' theme and
 * locale, and tracks a page view on creation.
 */
package com.valbeno.android.mycar.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valbeno.android.mycar.activity.fragment.ChartSettingsFragment;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.TrackerEvents;
import com.valbeno.android.mycar.locale.MyCarsAbstractTheme;
import com.valbeno.android.mycar.locale.MyCarsLocale;

/**
 * Chart preferences (chart theme), shown in the charts' theme.
 */
public class ChartsPreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to this activity's views.
        setTheme(MyCarsAbstractTheme.getChartsTheme());
        super.onCreate(savedInstanceState);
        MyCarsLocale.useLocale(this);
        setContentView(R.layout.chart_preferences);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.chart_preferences);
        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ChartSettingsFragment()).commit();
        }
        MyCarTracker.getInstance().trackPageView(TrackerEvents.CHART_PREFS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this screen; other items go to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
