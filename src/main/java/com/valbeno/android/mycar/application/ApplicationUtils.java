/*
 * Static helpers for build-dependent values: version name and code from the package manager, store
 * links and the analytics version label from the fixed APP_MARKET, file-provider URIs whose
 * authority depends on APP_TYPE, and a process-wide test-case flag. APP_MARKET and APP_TYPE are
 * constants, so the market and build branches are fixed for a given build.
 */
package com.valbeno.android.mycar.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.valbeno.android.mycar.activity.R;

import java.io.File;
import java.util.List;

public class ApplicationUtils {

    private static final String TAG = "ApplicationUtils";

    /**
     * Selects the store links, the tracker version suffix and the isMarketWithProAvailable branch.
     */
    private static final AppMarket APP_MARKET = AppMarket.PLAYSTORE;

    /**
     * PROD makes isProd true and isTest and isDebug false.
     */
    private static final ApplicationType APP_TYPE = ApplicationType.PROD;

    private static boolean isTestCaseMode = false;

    /**
     * Returns the version name, or an empty string when the package lookup fails.
     */
    private static String getAppVersion(final Context context) {
        String versionName = "";
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Cannot find package info");

        }
        return versionName;
    }

    /**
     * Falls back to Integer.MAX_VALUE when the lookup fails, so a failed lookup compares as larger
     * than any real version code.
     */
    public static int getAppVersionCode(final Context context) {
        int versionCode = Integer.MAX_VALUE;
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Cannot find package info");

        }
        return versionCode;
    }

    /**
     * Returns a content URI for an existing readable file, or null otherwise. The authority must
     * match a FileProvider declared for this package; FileProvider.getUriForFile throws
     * IllegalArgumentException when it does not or when the file lies outside the provider's
     * configured paths.
     */
    public static Uri getFileUri(final Context context, final File file) {
        Uri fileURI = null;
        if ((file != null) && file.exists() && file.canRead()) {
            final String authority;
            if (isTest()) {
                authority = "com.valbeno.test.mycar.contentprovider.fileprovider";
            } else {
                authority = "com.valbeno.mycar.contentprovider.fileprovider";
            }
            fileURI = FileProvider.getUriForFile(context, authority, file);
        }

        return fileURI;
    }

    /**
     * App name and version joined by a space; after a failed version lookup the result ends in a
     * lone space.
     */
    public static String getFullAppNameVersion(final Context context) {

        final StringBuilder version = new StringBuilder();
        version.append(context.getString(R.string.app_name));
        version.append(" ");
        version.append(getAppVersion(context));
        return version.toString();
    }

    public static Uri getMyCarsProUri() {
        return APP_MARKET.getMyCarsProUri();
    }

    public static Uri getMyCarsUri() {
        return APP_MARKET.getMyCarsMarketUri();
    }

    /**
     * Version name plus the market suffix; with PLAYSTORE the suffix is empty and the result is
     * the plain version name.
     */
    public static String getTrackerAppVersion(final Context context) {
        return getAppVersion(context) + APP_MARKET.getMarketSuffix();
    }

    public static boolean isDebug() {
        return ApplicationType.TEST.equals(APP_TYPE);
    }

    public static boolean isMarketWithProAvailable(final Context context) {
        boolean isMarketWithProAvailable = APP_MARKET.equals(AppMarket.PLAYSTORE) || APP_MARKET.equals(AppMarket.AMAZON);

        if (!isMarketWithProAvailable) {
            isMarketWithProAvailable = true;
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://search?q=foo"));
            final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            if ((list == null) || list.isEmpty()) {
                isMarketWithProAvailable = false;
            }
        }
        return isMarketWithProAvailable;
    }

    public static boolean isProd() {
        return ApplicationType.PROD.equals(APP_TYPE);
    }

    public static boolean isProfDebug() {
        return false;
    }

    public static boolean isTest() {
        return ApplicationType.TEST.equals(APP_TYPE);
    }

    /**
     * Getter and setter both synchronize on the class, so a value set on one thread is seen by
     * readers on another.
     */
    public static synchronized boolean isTestCaseMode() {
        return isTestCaseMode;
    }

    public static synchronized void setTestCaseMode(final boolean testCase) {
        isTestCaseMode = testCase;
    }
}
