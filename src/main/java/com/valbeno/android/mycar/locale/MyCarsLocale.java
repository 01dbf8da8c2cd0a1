package com.valbeno.android.mycar.locale;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.preferences.PrefsConstants;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Locales live in static fields shared by every caller. setCustomLocale or setDefaultLocale must
 * have stored a locale before initLocale or useLocale select it, because Locale.setDefault rejects
 * null.
 */
public class MyCarsLocale implements PrefsConstants {

    // Last custom language used for the locale.
    private static Locale lastLocale;
    // Custom language for the locale.
    private static Locale customLocale;
    // Default (phone language) language for the locale.
    private static Locale defaultLocale;

    /**
     * To get the last cached locale.
     */
    public static Locale getLastLocale() {
        return lastLocale;
    }

    /**
     * To init the default locale and check if apply a custom locale.
     */
    public static boolean initLocale(Application application) {
        PreferencesHelper prefsHelper = PreferencesHelper.getInstance();
        Locale customizedLocale = prefsHelper.getHolder().isCustomLocaleEnabled() ? customLocale : defaultLocale;

        return initMyCarsLocale(application, customizedLocale);
    }

    /**
     * Unlike setMyCarsLocale, this always returns true and never touches lastLocale. The first
     * useLocale call afterwards therefore still reports a change.
     */
    private static boolean initMyCarsLocale(Application application, Locale locale) {
        boolean result = true;
        Resources resources = application.getBaseContext().getResources();
        // Works on a copy so the live configuration changes only through updateConfiguration.
        Configuration config = new Configuration(resources.getConfiguration());
        DisplayMetrics dm = resources.getDisplayMetrics();

        config.locale = locale;
        // Also moves the JVM default, so Locale.getDefault() callers such as the Geocoder see the
        // same language as the resources.
        Locale.setDefault(locale);
        resources.updateConfiguration(config, dm);

        return result;
    }

    /**
     * "pt_BR" gives language pt and country BR, and "fr" gives language only. Tokens after the
     * second are ignored. An empty string or one made only of "_" leaves customLocale unchanged.
     */
    public static void setCustomLocale(String locale) {
        StringTokenizer tmpLangLocale = new StringTokenizer(locale, "_");
        String tmpLanguage = "";
        String tmpLocale = "";

        if (tmpLangLocale.hasMoreTokens()) {
            tmpLanguage = tmpLangLocale.nextToken();

            if (tmpLangLocale.hasMoreTokens()) {
                tmpLocale = tmpLangLocale.nextToken();
                customLocale = new Locale(tmpLanguage, tmpLocale);
            } else {
                customLocale = new Locale(tmpLanguage);
            }
        }
    }

    /**
     * Set the default locale
     */
    public static void setDefaultLocale(Locale locale) {
        MyCarsLocale.defaultLocale = locale;
    }

    /**
     * To set a locale to a resources.
     *
     * @return true if the locale was changed, false if it was not.
     */
    private static boolean setMyCarsLocale(Activity activity, Locale locale) {
        boolean result = false;
        Resources resources = activity.getBaseContext().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        DisplayMetrics dm = resources.getDisplayMetrics();

        config.locale = locale;
        Locale.setDefault(locale);
        resources.updateConfiguration(config, dm);

        // lastLocale starts as null, so the first call always counts as a change.
        if (!locale.equals(lastLocale)) {
            result = true;
            lastLocale = locale;
        }

        return result;
    }

    /**
     * To get one of the different set locales to use on other resources.
     *
     * @return true if the locale was changed, false if it was not.
     */
    public static boolean useLocale(Activity activity) {
        PreferencesHelper prefsHelper = PreferencesHelper.getInstance();
        Locale customizedLocale = prefsHelper.getHolder().isCustomLocaleEnabled() ? customLocale : defaultLocale;

        boolean result = setMyCarsLocale(activity, customizedLocale);

        // Preferences are reloaded only on a real change, so repeated calls with the same locale
        // skip the reload.
        if (result) {
            PreferencesHelper.getInstance().getHolder().updateAllPrefs();
        }

        return result;
    }
}
