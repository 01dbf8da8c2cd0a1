package com.valbeno.android.mycar.application;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.valbeno.android.mycar.activity.MyCarsMainActivity;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.app.MyCarsImageUtils;
import com.valbeno.android.mycar.activity.app.notification.RatingCommentManager;
import com.valbeno.android.mycar.activity.helper.DateRange;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.db.dao.ForexRatesDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.locale.MyCarsAbstractTheme;
import com.valbeno.android.mycar.locale.MyCarsIcons;
import com.valbeno.android.mycar.model.StatisticsVO;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.MessageHandlerUtil;

/**
 * Helper class to manage the launch of the application and the navigation to its main activity
 */
public class NavigationController {

    /** XXX_FRAGMENT_TAGs to identify the fragments */
    public static final String HOME_FRAGMENT_TAG = "home";
    private static final String TAG = "NavigationController";

    /** Utility class -> private constructor */
    private NavigationController() {
    }

    /**
     * Show a dialog to the user if the last online restore failed
     */
    public static void checkOnlineRestoreFailure(final Context context) {
        // The flag is cleared before the dialog is built, so the warning is shown at most once per
        // failed restore, even if the dialog never appears.
        if (PreferencesHelper.getInstance().getHolder().hasOnlineRestoreFailed()) {
            PreferencesHelper.getInstance().getHolder().setOnlineRestoreFailed(false);
            // Notify the user of the restore failure
            final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setInverseBackgroundForced(true);
            dialog.setIcon(MyCarsIcons.getIconApplication());
            dialog.setTitle(ApplicationUtils.getFullAppNameVersion(context));
            dialog.setMessage("Google online restore had errors, please check the latest refuel date. " +
                    "If it is not correct, please import manually the data from your old phone if applicable.");
            // A null listener means the button only dismisses the dialog.
            dialog.setPositiveButton(R.string.OK, null);
            dialog.show();
        }
    }

    /**
     * A negative next-visit value turns the prompt off, and nothing is shown until more than 10
     * visits. It then fires when the value is 0 or already passed, e.g. next 15 with count 16.
     */
    private static void checkRatingNotification(final Context context, final StatisticsVO statisticsVO) {
        if (statisticsVO.getNextVisitNotif() >= 0 && statisticsVO.getVisitCount() > 10) {
            // Check if notification needed
            if (statisticsVO.getNextVisitNotif() == 0 ||
                    statisticsVO.getNextVisitNotif() < statisticsVO.getVisitCount()) {
                // Create the rating/comment notification
                RatingCommentManager.createRatingCommentNotification(context);
            }

        }
    }

    /**
     * Get the launch state of the application (INIT/UPGRADE/STANDARD) and track if needed.
     *
     * @param context the context
     * @param tracker the tracker to notify
     * @return an enum for the launch state
     */
    public static AppLaunchState getAppLaunchState(final Context context,
                                                   final MyCarTracker tracker) {
        final MyCarDbAdapter db = new MyCarDbAdapter(context);
        // Stays STANDARD when no statistics row exists.
        AppLaunchState appLaunchState = AppLaunchState.STANDARD;
        try {
            db.openWriteable();
            final StatisticsVO statisticsVO = db.getStatisticsVO();

            if (statisticsVO != null) {
                // Track the visits (once per day)
                final int oldVisitCount = statisticsVO.getVisitCount();
                final String now = DateUtils.getNowSystem();
                // A visit is counted once per distinct value of now. A missing start date forces
                // the count even when the last date already equals now.
                if (statisticsVO.getStartDate() == null ||
                        !now.equals(statisticsVO.getLastDate())) {
                    // Track the new visit (once per day)
                    statisticsVO.setVisitCount(statisticsVO.getVisitCount() + 1);
                    statisticsVO.setLastDate(now);
                    if (statisticsVO.getStartDate() == null) {
                        // The start date is written only once, on the first counted visit.
                        statisticsVO.setStartDate(now);
                    }

                    // Track the visits
                    tracker.trackEvent("Application",
                            "Visit",
                            "use_" + statisticsVO.getAppVersion(),
                            statisticsVO.getVisitCount());

                    // Update the statistics
                    db.updateStatisticsVO(statisticsVO);

                    // Check if need to display rating/comment notification
                    checkRatingNotification(context, statisticsVO);
                }

                // Determine the launch state
                if (oldVisitCount == 0) {
                    // First launch of the app
                    appLaunchState = AppLaunchState.INIT;
                } else if (!statisticsVO.getAppVersion().equals(statisticsVO.getAboutVersion())) {
                    // Upgrade of the app
                    statisticsVO.setAboutVersion(statisticsVO.getAppVersion());
                    // Storing the about version makes UPGRADE report once per version change; the
                    // next launch compares equal and gives STANDARD.
                    db.updateStatisticsVO(statisticsVO);
                    appLaunchState = AppLaunchState.UPGRADE;
                }
            }
        } finally {
            // Closed even if reading or updating the statistics throws.
            db.close();
        }

        return appLaunchState;
    }

    /**
     * Manage the application upgrade migrations
     */
    public static void manageAppUpgradeMigrations(final Context context, final Handler handler) {
        // Starts as null so the finally block closes only an adapter that was actually created.
        MyCarDbAdapter migrationDb = null;
        // Get the tracker
        final MyCarTracker tracker = MyCarTracker.getInstance();

        try {
            migrationDb = new MyCarDbAdapter(context);
            migrationDb.openWriteable();
            final int oldDbVersion = PreferencesHelper.getInstance().getHolder().getAppOldDbVersion();
            // Integer.MAX_VALUE skips every migration step.
            if (oldDbVersion < Integer.MAX_VALUE) {
                try {
                    // The steps add up and run in ascending order. Every block whose limit is at
                    // or above the old version runs, e.g. old version 50 runs the 50, 51, 52, 53
                    // and 59 blocks.
                    if (oldDbVersion <= 34) {
                        // Migrate costs fields
                        ForexRatesDao.refreshCostFields(migrationDb);
                        // Recompute the refuels computed fields
                        final MyCarDbAdapter countDb = new MyCarDbAdapter(context);
                        try {
                            countDb.openWriteable();
                            final int refuelCount = RefuelDao.getRefuelCount(countDb, null, null);
                            // The refuel count reaches the handler before the recompute that
                            // follows.
                            MessageHandlerUtil.pushMessage(handler, Integer.valueOf(refuelCount), 700);
                        } finally {
                            countDb.close();
                        }
                        RefuelDao.computeAllRefuelsComputedFields(context, handler);
                    }
                    if (oldDbVersion <= 38) {
                        // Each call rewrites the first currency code to the second.
                        ForexRatesDao.fixCurrencyCode("AUS", "AUD", context);
                        ForexRatesDao.fixCurrencyCode("CZE", "CZK", context);
                        ForexRatesDao.fixCurrencyCode("GPB", "GBP", context);
                        ForexRatesDao.fixCurrencyCode("NOR", "NOK", context);
                    }
                    if (oldDbVersion <= 40) {
                        EnumDao.deleteEnumWithNoName(context, "RoadType");
                        EnumDao.deleteEnumWithNoName(context, "DrivingStyle");
                        EnumDao.deleteEnumWithNoName(context, "PaymentMethod");
                    }
                    if (oldDbVersion <= 43) {
                        ForexRatesDao.fixCostWithDiffDefPos(context);
                    }
                    if (oldDbVersion <= 50) {
                        ForexRatesDao.fixCostWithDiffDefPos2(context);
                    }
                    if (oldDbVersion <= 51) {
                        // Remove old Dropbox keys
                        PreferencesHelper.getInstance().getHolder().removeOldDropboxKeys();
                    }
                    if (oldDbVersion <= 52) {
                        // Migrate existing car images
                        MyCarsImageUtils.migrateCarImages(context);
                    }
                    if (oldDbVersion <= 53) {
                        // Set the default theme settings
                        MyCarsAbstractTheme.setDefaultThemeSettings();
                    }
                    if (oldDbVersion <= 59) {
                        // Reset the persisted filter settings
                        PreferencesHelper.getInstance().getHolder().setLastFilterDateRange(DateRange.getAll());
                        PreferencesHelper.getInstance().getHolder().setLastFilterItemType(0);
                        PreferencesHelper.getInstance().getHolder().setLastFilterSubType(0);
                        // Force the car defaults
                        CarDao.forceDefaults(context);
                    }
                } catch (Exception e) {
                    tracker.trackError("manageAppUpgradeMigrations", e.getMessage(), 1L);
                    Log.e(TAG, "manageAppUpgradeMigrations", e);
                }
            }
        } finally {
            // Reset the old database version
            PreferencesHelper.getInstance().getHolder().resetAppOldDbVersion();
            // Ensure the DbAdapter is closed
            if (migrationDb != null) {
                migrationDb.close();
            }
        }
    }

    /**
     * Start the MyCarsMainActivity activity
     *
     * @param packageContext package context to get the needed context to start the activity
     */
    public static void startMainActivity(final Context packageContext) {
        final Intent myIntent = new Intent(packageContext, MyCarsMainActivity.class);
        packageContext.startActivity(myIntent);
    }

    /**
     * Enum for the Launch state of the application
     */
    public enum AppLaunchState {
        INIT, UPGRADE, STANDARD
    }
}
