/*
 * Process-wide analytics wrapper around one Google Analytics Tracker, reached through getInstance.
 * init creates the tracker once, sends device and version-change hits when the stored app version
 * differs from the current one, and registers the instance as a preference listener so each
 * preference change becomes an event. The track methods drop hits while the tracker is null, and
 * all except trackAppEvent also while the usage-stats preference is off; stopTracker flushes
 * queued hits.
 */
package com.valbeno.android.mycar.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.service.ReminderManager;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.model.StatisticsVO;
import com.valbeno.android.mycar.preferences.PrefsConstants;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MyCarTracker implements PrefsConstants, TrackerEvents, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "MyCarTracker";

    public static final int DISPATCH_INTERVAL = 20;

    /**
     * Static, so it reflects the last init or stopTracker call on the shared instance.
     */
    private static boolean trackerStarted = false;

    /**
     * The analytics tracker. The field is null until init method is called.
     */
    private Tracker googleTracker;

    /**
     * The Context for the Tracker.
     */
    private Context mCtx;

    private static MyCarTracker INSTANCE = new MyCarTracker();

    /**
     * URL-encodes a label in UTF-8 and turns the encoder's plus signs for spaces into %20, so "a
     * b" becomes "a%20b"; null gives an empty string.
     */
    private static String encodeString(final String string) {
        String encodedString = string;
        if (string == null) {
            encodedString = "";
        } else {
            try {
                encodedString = URLEncoder.encode(string, "UTF-8");
                encodedString = encodedString.replaceAll("\\+", "%20");
            } catch (final UnsupportedEncodingException e) {
            }
        }
        return encodedString;
    }
    public static MyCarTracker getInstance() {
        return INSTANCE;
    }

    public static boolean isTrackerStarted() {
        return trackerStarted;
    }

    /**
     * The started flag and context are updated on every call, but tracker creation, the version
     * check and listener registration run only on a call that finds no tracker, so the listener is
     * added once.
     */
    public void init(final Context context) {
        trackerStarted = true;
        mCtx = context;

        if (this.googleTracker != null) {
            return;
        }

        this.googleTracker = GoogleAnalytics.getInstance(context).newTracker(
                ApplicationUtils.isProd() ? R.xml.global_tracker_prod : R.xml.global_tracker_test);
        GoogleAnalytics.getInstance(context).setAppOptOut(false);

        final MyCarDbAdapter dbAdapter = new MyCarDbAdapter(mCtx);
        // Opened writeable because a version change is saved back through updateStatisticsVO.
        dbAdapter.openWriteable();

        try {

            final StatisticsVO statisticsVO = dbAdapter.getStatisticsVO();

            final String currentAppVersion = ApplicationUtils.getTrackerAppVersion(mCtx);
            boolean initApp = false;
            // A null stored version means first run; it and any version change both count as an
            // app init.
            if (statisticsVO.getAppVersion() == null) {
                initApp = true;
            } else if (!currentAppVersion.equals(statisticsVO.getAppVersion())) {
                initApp = true;
            }

            if (initApp) {
                final String oldVersion = statisticsVO.getAppVersion();
                // Sent before the new version is stored; like every trackEvent call it is dropped
                // while usage stats are off.
                trackEvent("Device", "SDK", android.os.Build.VERSION.RELEASE, 1);
                statisticsVO.setAppVersion(currentAppVersion);
                dbAdapter.updateStatisticsVO(statisticsVO);

                trackAppEvent(oldVersion + "_" + currentAppVersion, 1);

                Log.d(TAG, "Init app");

                String actualAction = "";
                try {
                    // Work tied to that version: reminder events are recomputed and the elapsed
                    // milliseconds sent as a timing hit. The comparison uses the suffixed tracker
                    // version, so it matches only when the market suffix is empty.
                    if (currentAppVersion.equals("2.0.0.4")) {
                        actualAction = "RefreshReminders";
                        final long before = System.currentTimeMillis();
                        ReminderManager.refreshReminderEvents(mCtx, 0);
                        sendTiming("Compute", System.currentTimeMillis() - before, "ReminderEvents", "N/A");
                    }
                } catch (final Exception e) {
                    trackError(actualAction, e.getMessage(), 1);
                }
            }
        } finally {
            // Closed even if reading or updating the statistics throws.
            dbAdapter.close();
        }
        PreferencesHelper.getInstance().addOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
        try {
            if (!key.startsWith("xx_")) {
                final Object obj = prefs.getAll().get(key);
                if (obj != null) {
                    trackEvent("Prefs", "use_" + key, obj.toString(), 1);
                } else {
                    trackEvent("Prefs", "use_" + key, "", 1);
                }
            }
        } catch (final Exception e) {
            Log.e(TAG, "Issue with pref=" + key, e);
        }
    }

    /**
     * Sends a timing hit without the null and usage-stats checks of the track methods, so it must
     * follow init.
     */
    public void sendTiming(final String category, final long value, final String variable, final String label) {
        this.googleTracker.send(new HitBuilders.TimingBuilder().setCategory(category).setValue(value).setLabel(label).setVariable(variable).build());
    }

    void trackAppEvent(final String message, final long time) {
        if (this.googleTracker != null) {
            final String encodedMessage = encodeString(message);
            this.googleTracker.send(new HitBuilders.EventBuilder().setCategory("Application").setAction("Version").setLabel(encodedMessage).setValue(time)
                    .build());

            final boolean isStatEnabled = PreferencesHelper.getInstance().getHolder().isUsageStatsEnabled();
            this.googleTracker.send(new HitBuilders.EventBuilder().setCategory("Application").setAction("VersionTrackingState")
                    .setLabel(encodedMessage + "-" + isStatEnabled).setValue(time).build());

        }
    }

    public void trackError(final String actualAction, final String message, final long time) {
        // The message is URL-encoded into the label, and the action names the step that failed.
        if (PreferencesHelper.getInstance().getHolder().isUsageStatsEnabled() && this.googleTracker != null) {
            final String encodedMessage = encodeString(message);
            this.googleTracker.send(new HitBuilders.EventBuilder().setCategory("Messages").setAction(actualAction).setLabel(encodedMessage).setValue(time)
                    .build());
        }
    }

    public void trackEvent(final String category, final String action, final String label, final long value) {
        if (PreferencesHelper.getInstance().getHolder().isUsageStatsEnabled() && (this.googleTracker != null)) {
            this.googleTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
        }
    }

    public void trackPageView(final String page) {
        if (PreferencesHelper.getInstance().getHolder().isUsageStatsEnabled() && (this.googleTracker != null)) {
            this.googleTracker.setScreenName(page);
            this.googleTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Clears the started flag and pushes hits still queued locally; the tracker is kept, so a
     * later init returns early after resetting the flag.
     */
    public void stopTracker() {
        trackerStarted = false;
        if (this.googleTracker != null) {
            GoogleAnalytics.getInstance(mCtx).dispatchLocalHits();
        }
    }

    /**
     * Event in the Admin category, under the same checks as trackEvent.
     */
    public void trackEventAdmin(final String action, final String label, final long value) {
        trackEvent("Admin", action, label, value);
    }
}
