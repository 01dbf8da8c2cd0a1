/*
 * Stores the app's user settings in Android's default SharedPreferences, caches the parsed unit,
 * format and mode choices, and fills in first-run defaults chosen from the device locale. The
 * constructor rewrites a few stored entries, then runs updateAllPrefs. Each init method there
 * reads one key, maps a known string to a field, and otherwise writes a locale-based default back
 * to storage. As a change listener, the class reruns the matching init method whenever a key
 * changes, then forwards qualifying keys to RemoteDbHelper. Field-backed getters return those
 * cached values, while most other getters read storage afresh on every call and apply their own
 * defaults.
 */
package com.valbeno.android.mycar.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.helper.DateRange;
import com.valbeno.android.mycar.db.remote.RemoteDbHelper;
import com.valbeno.android.mycar.db.remote.RemotePref;
import com.valbeno.android.mycar.io.MemoryAccess;
import com.valbeno.android.mycar.locale.MyCarsLocale;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.DualFuelFuelEfficiencyE;
import com.valbeno.android.mycar.model.ExportFileTypeE;
import com.valbeno.android.mycar.model.FxRateDownloadMode;
import com.valbeno.android.mycar.model.SpeedUnitE;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.valbeno.android.mycar.preferences.CngQuantityUnit;
import com.valbeno.android.mycar.preferences.FuelConsumptionUnit;
import com.valbeno.android.mycar.preferences.FuelPriceUnit;
import com.valbeno.android.mycar.preferences.FuelQuantityUnit;
import com.valbeno.android.mycar.preferences.PrefsConstants;
import com.valbeno.android.mycar.preferences.RateCostUnit;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.StringUtils;
import com.valbeno.android.utils.UserDateFormat;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Implements the SharedPreferences listener so key changes reach onSharedPreferenceChanged, and
 * inherits the constants of PrefsConstants. Only the init methods and a few setters assign the
 * cached fields. A value written to storage by other code shows up in a cached getter only after
 * the matching init method runs.
 */
public class PreferencesHolder implements SharedPreferences.OnSharedPreferenceChangeListener, PrefsConstants {

    /**
     * Fixed at construction and used for every default SharedPreferences lookup in this class and
     * for resolving the unit label string resources.
     */
    private final Context initContext;
    private DistanceUnitE distanceUnit;
    private String distanceUnitText;
    private FuelConsumptionUnit fuelEfficiencyUnit;
    private String defaultCurrency;
    private FuelPriceUnit fuelPriceUnit;
    private FuelQuantityUnit fuelQuantityUnit;
    private CngQuantityUnit cngQuantityUnit;
    private boolean isOdometerDistance;
    private DualFuelFuelEfficiencyE dualFuelFuelEfficiencyE;
    private UserDateFormat dateFormat;
    private String reminderNotifTime;
    private SpeedUnitE speedUnit;
    private String speedUnitText;
    private RateCostUnit rateCostUnit;
    /**
     * Last spread text seen by initFxRateSpread. It starts at the same "2" that getFxRateSpread
     * falls back to, so the first comparison treats a stored "2" as unchanged.
     */
    private String fxRateSpread = "2";
    /**
     * Last tank-size factor text seen by initPartialEfficiencyTankSizeFactor. It starts at the "5"
     * default that getPartialEfficiencyTankSizeFactor also uses.
     */
    private String partialEfficiencyTanksizeFactor = "5";

    /**
     * cleanPrefs runs before updateAllPrefs, so the type conversion and removal it performs are
     * done before any init method reads storage. After construction every cached unit, mode and
     * date format field holds a value. The reminder time is filled only if a stored value already
     * exists.
     */
    PreferencesHolder(Context appContext) {
        this.initContext = appContext;
        cleanPrefs();
        updateAllPrefs();
    }

    /**
     * Sets the cached flag and the stored "refuelDistanceType" to odometer together, and also
     * writes "usage_stats_b" as false. It writes through PreferencesHelper.getSharedPreferences()
     * rather than the initContext default store that setDistanceMode uses.
     */
    public void setOdometerMode() throws Exception {
        isOdometerDistance = Boolean.TRUE;
        SharedPreferences settings = PreferencesHelper.getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("refuelDistanceType", "odometer");
        editor.putBoolean("usage_stats_b", false);
        editor.apply();
    }

    /**
     * Trip counterpart of setOdometerMode: the cached flag becomes false, "trip" is stored, and
     * "usage_stats_b" is again written as false.
     */
    public void setTripMode() throws Exception {
        isOdometerDistance = Boolean.FALSE;
        SharedPreferences settings = PreferencesHelper.getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("refuelDistanceType", "trip");
        editor.putBoolean("usage_stats_b", false);
        editor.apply();
    }

    /**
     * Writes the enum and the stored text together. The text "separate_fuel_usage" is the value
     * that initDualFuelEfficiencyAlgorithm maps back to SEPARATE_FUEL_USAGE, so a later init keeps
     * the choice.
     */
    public void setDualEfficiencySeparateFuelUsage() throws Exception {
        dualFuelFuelEfficiencyE = DualFuelFuelEfficiencyE.SEPARATE_FUEL_USAGE;
        SharedPreferences settings = PreferencesHelper.getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("dual_fuel_efficiency_algorithm",
                "separate_fuel_usage");
        editor.apply();
    }

    /**
     * Removing keys that are not present does nothing, so calling this more than once causes no
     * harm.
     */
    public void removeOldDropboxKeys() {
        SharedPreferences settings = PreferencesHelper.getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("xx_db_key");
        editor.remove("xx_db_sec");
        editor.apply();
    }

    /**
     * Same effect as setDropboxCredentials(null). Afterwards getDroboxCredentials finds no stored
     * text and returns null.
     */
    public void resetDropboxToken() {
        SharedPreferences settings = PreferencesHelper.getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("xx_token");
        editor.apply();
    }

    /**
     * With the key gone, getAppOldDbVersion falls back to Integer.MAX_VALUE.
     */
    public void resetAppOldDbVersion() {
        SharedPreferences settings = PreferencesHelper.getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("xx_oldDbVersion");
        editor.apply();
    }

    /**
     * Read back by hasOnlineRestoreFailed, which returns false until this has been called.
     */
    public void setOnlineRestoreFailed(boolean value) {
        SharedPreferences settings = PreferencesHelper.getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("xx_online_restore_failed", value);
        editor.apply();
    }

    /**
     * Until this is called, getDropboxFileName returns MemoryAccess's default XML file name.
     */
    public void setDropboxFileName(String fileName) {
        SharedPreferences settings = PreferencesHelper.getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("xx_dropbox_file_name", fileName);
        editor.apply();
    }

    /**
     * Stored with putInt, so it must be read with getInt, as getAppOldDbVersion does. Reading this
     * key with another typed getter would throw ClassCastException.
     */
    public void setAppOldDbVersion(int appOldDbVersion ) {
        SharedPreferences settings = PreferencesHelper.getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("xx_oldDbVersion", appOldDbVersion);
        editor.apply();
    }

    /**
     * Stores the current moment as text already formatted by DateUtils with DATETIME.
     * getDropboxBackupDate returns that text, or an empty string if nothing was recorded.
     */
    public void setDropboxBackupDateNow() {
        SharedPreferences settings = PreferencesHelper.getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("xx_dropbox_backup_date",
                DateUtils.formatUserDate(new Date(), DateType.DATETIME));

        editor.apply();
    }

    /**
     * Same as setDropboxBackupDateNow but under the online backup key, which getOnlineBackupDate
     * reads.
     */
    public void setOnlineBackupDateNow() {
        SharedPreferences settings = PreferencesHelper.getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("xx_online_backup_date",
                DateUtils.formatUserDate(new Date(), DateType.DATETIME));

        editor.apply();
    }

    /**
     * Save credentials in serialized form.
     * @param credential the credential to store, or null to remove the stored one.
     */
    public void setDropboxCredentials(DbxCredential credential) {
        SharedPreferences settings = PreferencesHelper.getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        // A null credential removes the entry. Otherwise the credential's toString form is stored,
        // and getDroboxCredentials parses it back with DbxCredential.Reader.readFully.
        if (credential == null) {
            editor.remove("xx_token");
        } else {
            editor.putString("xx_token", credential.toString());
        }
        editor.apply();
    }

    /**
     @return a credential or null if failed.
     */
    public DbxCredential getDroboxCredentials() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        DbxCredential credential = null;
        String serializedCredentials = settings.getString("xx_token", null);
        // A null or empty stored string skips parsing. A JsonReadException is printed and also
        // leaves null, so callers get null for both a missing credential and one that cannot be
        // read.
        if(StringUtils.isNotEmpty(serializedCredentials)) {
            try {
                credential = DbxCredential.Reader.readFully(serializedCredentials);
            } catch (JsonReadException ex) {
                ex.printStackTrace();
            }
        }
        return credential;
    }

    /**
     * Read back by isImageBackupRequired with a false default, so a key that was never written
     * reads as false.
     */
    public void setImageBackupRequired(boolean imageBackupRequired) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("xx__imagesBackupRequired", imageBackupRequired);
        editor.apply();
    }

    public boolean isImageBackupRequired() {
        return isPrefBooleanTrue("xx__imagesBackupRequired", false);
    }

    /**
     * Returns an empty string, not null, when no Dropbox backup time has been recorded.
     */
    public String getDropboxBackupDate() {
        return PreferenceManager
                .getDefaultSharedPreferences(initContext).
                getString("xx_dropbox_backup_date", "");
    }

    /**
     * Returns an empty string, not null, when no online backup time has been recorded.
     */
    public String getOnlineBackupDate() {
        return PreferenceManager
                .getDefaultSharedPreferences(initContext).
                getString("xx_online_backup_date", "");
    }

    /**
     * This and the other field-backed getters return whatever the last init method or setter
     * assigned. They never re-read storage.
     */
    public DistanceUnitE getDistanceUnit() {
        return distanceUnit;
    }

    public String getDistanceUnitText() {
        return distanceUnitText;
    }

    public FuelConsumptionUnit getFuelEfficiencyUnit() {
        return fuelEfficiencyUnit;
    }

    /**
     * Updates the cache and storage together. The stored key from getFuelEfficiencyUnitKey must be
     * one of the labels that initFuelEfficiencyUnit switches on, or the next init replaces it with
     * a locale default.
     */
    public void setFuelEfficiencyUnit(FuelConsumptionUnit value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        this.fuelEfficiencyUnit = value;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("consumptionUnit", value.getFuelEfficiencyKey());
        editor.apply();
    }

    /**
     * Assigns the cache and then stores the unit's getPrefKey text. initFuelQuantityUnit accepts
     * only "litres", "gallonsUK" or "gallonsUS" and replaces anything else.
     */
    public void setFuelQuantityUnit(FuelQuantityUnit value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        this.fuelQuantityUnit = value;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("fuelQuantityUnit", fuelQuantityUnit.getPrefKey());
        editor.apply();
    }

    /**
     * Stores getKey of the unit. initFuelPriceUnit recognises only its four currency labels and
     * rewrites any other value with a locale default.
     */
    public void setFuelPriceUnit(FuelPriceUnit fuelPriceUnit) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        this.fuelPriceUnit = fuelPriceUnit;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("fuelPriceUnit", fuelPriceUnit.getKey());
        editor.apply();
    }

    /**
     * Example: LITRE_PER_100KLMS returns true. KMS_PER_LITRE or either miles-per-gallon unit
     * returns false. A null field also returns false because equals is called on the constants.
     */
    public boolean isFuelEfficiencyUnitReversed() {
        // units given as volume per distance are the reverse of distance per volume

        return FuelConsumptionUnit.LITRE_PER_100KLMS.equals(fuelEfficiencyUnit)
                || FuelConsumptionUnit.LITRES_PER_MIL.equals(fuelEfficiencyUnit)
                || FuelConsumptionUnit.LITRES_PER_MILE.equals(fuelEfficiencyUnit)
                || FuelConsumptionUnit.LITRES_PER_100MILES.equals(fuelEfficiencyUnit)
                ;


    }

    public FuelPriceUnit getFuelPriceUnit() {
        return fuelPriceUnit;
    }

    public FuelQuantityUnit getFuelQuantityUnit() {
        return fuelQuantityUnit;
    }

    public CngQuantityUnit getCngQuantityUnit() {
        return cngQuantityUnit;
    }

    public DualFuelFuelEfficiencyE getDualFuelFuelEfficiencyE() {
        return dualFuelFuelEfficiencyE;
    }

    public boolean isOdometerDistance() {
        return isOdometerDistance;
    }

    /**
     * The last filter values and the tab position are read directly from storage on each call. A
     * missing name gives null and missing int values give 0.
     */
    public String getLastFilterCarName() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        return settings.getString("xx_last_filter_car", null);
    }

    public void setLastFilterCarName(String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("xx_last_filter_car", value);
        editor.apply();
    }

    /**
     * The range is stored as its toString text and rebuilt with DateRange.valueOf, so the stored
     * text must stay a name that valueOf accepts. A missing entry returns null.
     */
    public DateRange getLastFilterlDateRange() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);

        String dateRange = settings.getString("xx_last_filter_date_range", null);
        if(dateRange != null) {
            return DateRange.valueOf(dateRange);
        } else {
            return null;
        }
    }

    public void setLastFilterDateRange(DateRange value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        SharedPreferences.Editor editor = settings.edit();
        // Passing null to putString is the same as remove, so a null range clears the entry and
        // the getter then returns null.
        editor.putString("xx_last_filter_date_range", value == null ? null : value.toString());
        editor.apply();
    }

    public int getLastFilterItemType() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        return settings.getInt("xx_last_filter_item_type", 0);
    }

    public void setLastFilterItemType(int value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("xx_last_filter_item_type", value);
        editor.apply();
    }

    public int getLastFilterSubType() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        return settings.getInt("xx_last_filter_sub_type", 0);
    }

    public void setLastFilterSubType(int value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("xx_last_filter_sub_type", value);
        editor.apply();
    }

    public void setLastTabPosition(int value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("xx_last_main_tab", value);
        editor.apply();
    }

    public int getLastTabPosition() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        return settings.getInt("xx_last_main_tab", 0);
    }

    /**
     * Writes storage only. The cached distanceUnit and its label change when initDistanceUnit
     * runs, which the change listener does for this key. An unrecognised value is replaced there
     * by the locale default.
     */
    public void setDistanceUnit(String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("distanceUnit", value);
        editor.apply();
    }

    /**
     * Digit counts are stored as strings and parsed on every call, so non-numeric stored text
     * throws NumberFormatException. The defaults are 3 price digits, 2 quantity digits and 0 for
     * the auto separator counts.
     */
    public int getFuelPriceDecimalDigits() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        return Integer.parseInt(settings.getString("fuelPriceDecimalDigits", "3"));
    }

    public int getFuelPriceAutoDecimalDigits() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        return Integer.parseInt(settings.getString("fuelPriceAutoDecimalSeparatorDigits", "0"));
    }

    public int getFuelQuantityDecimalDigits() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        return Integer.parseInt(settings.getString("fuelQuantityDecimalDigits", "2"));
    }

    public int getFuelQuantityAutoDecimalDigits() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        return Integer.parseInt(settings.getString("fuelQuantityAutoDecimalSeparatorDigits", "0"));
    }

    public int getFuelCostAutoDecimalDigits() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        return Integer.parseInt(settings.getString("fuelCostAutoDecimalSeparatorDigits", "0"));
    }

    /**
     * Defaults to -1, the same text that initNewPriceLastDigitsCount writes when the key is
     * missing.
     */
    public int getNewPriceDigitsCutCount() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        return Integer.parseInt(settings.getString("priceLastDigitCutCount", "-1"));
    }

    /**
     * Defaults to 0, matching what initNewOdometerLastDigitsCount writes when the key is missing.
     */
    public int getNewRefuelOdometerDigitsCutCount() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        return Integer.parseInt(settings.getString("odoLastDigitCutCount", "0"));
    }

    public UserDateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * Integer.MAX_VALUE comes back when no old version is stored, for example right after
     * resetAppOldDbVersion.
     */
    public int getAppOldDbVersion() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        return settings.getInt("xx_oldDbVersion", Integer.MAX_VALUE);
    }

    /**
     * parseInt's result is boxed, so this never returns null. The default text is "2".
     */
    public Integer getReminderNotificationDay() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        return Integer.parseInt(settings.getString("notificationDay", "2"));
    }

    public int getReminderNotificationSnoozeTime() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        return Integer.parseInt(settings.getString("notificationSnooze", "2"));
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    /**
     * Returns "last" when no start tab was ever chosen.
     */
    public String getStartTab() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        return settings.getString("start_tab", "last");
    }

    public String getBackupTime() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        return settings.getString("backup_time", "04:00");
    }

    /**
     * The history size is stored as text with default "10". Non-numeric text throws
     * NumberFormatException.
     */
    public int getBackupMaxCount() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        String backupCount = settings.getString("data_backup_history_count", "10");
        return Integer.parseInt(backupCount);
    }

    /**
     * Every boolean getter below goes through isPrefBooleanTrue, so its default applies only while
     * the key is missing. Several of these keys are also written explicitly on first run by the
     * init methods, for example "use_dropbox_b" is set to true.
     */
    public boolean isDropboxBackupEnabled() {
        return isPrefBooleanTrue("use_dropbox_b", true);
    }

    public boolean isGoogleBackupEnabled() {
        return isPrefBooleanTrue("use_google_backup_b", true);
    }

    public boolean isAutomaticBackupEnabled() {
        return isPrefBooleanTrue("use_automatic_backup_b", true);
    }

    public boolean isDiscardPartialRefuels() {
        return isPrefBooleanTrue("chart_discard_partial_refuels_b", false);
    }

    public boolean isAlwaysUseSystemKeypad() {
        return isPrefBooleanTrue("always_use_system_keypad_b", false);
    }

    public boolean isUsageStatsEnabled() {
        return isPrefBooleanTrue("usage_stats_b", true);
    }

    public boolean isToolbarHideAddActionEnabled() {
        return isPrefBooleanTrue("toolbar_hide_add_action_b", false);
    }

    public boolean isUserLogin() {
        return isPrefBooleanTrue("user_login_b", false);
    }

    /**
     * This and the similar boolean initialisers follow one pattern. When the key is missing,
     * getBoolean can only return the supplied default, and that default is then written explicitly
     * so contains, getAll and getBooleanPref see the key. A key that is already present is left
     * untouched.
     */
    private void initAutomaticBackup() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        if (!settings.contains("use_automatic_backup_b")) {
            boolean isAutomaticBackupEnabled = settings.getBoolean("use_automatic_backup_b",
                    true);

            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("use_automatic_backup_b",
                    isAutomaticBackupEnabled);
            editor.apply();
        }
    }

    private void initDiscardPartialRefuel() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        if (!settings.contains("chart_discard_partial_refuels_b")) {
            boolean isDiscardPartialRefuel = settings.getBoolean("chart_discard_partial_refuels_b",
                    false);

            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("chart_discard_partial_refuels_b",
                    isDiscardPartialRefuel);
            editor.apply();
        }
    }

    /**
     * Called only from the change listener, not from updateAllPrefs. It writes false when the key
     * has been removed.
     */
    private void initAlwaysUseSystemKeypad() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        if (!settings.contains("always_use_system_keypad_b")) {
            boolean isAlwaysUserSystemKeypad = settings.getBoolean("always_use_system_keypad_b",
                    false);

            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("always_use_system_keypad_b",
                    isAlwaysUserSystemKeypad);
            editor.apply();
        }
    }

    private void initDropboxBackup() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        if (!settings.contains("use_dropbox_b")) {
            boolean isDropboxBackup = settings.getBoolean("use_dropbox_b",
                    true);

            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("use_dropbox_b",
                    isDropboxBackup);
            editor.apply();
        }
    }

    private void initGoogleBackup() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        if (!settings.contains("use_google_backup_b")) {
            boolean isGoogleBackup = settings.getBoolean("use_google_backup_b",
                    true);

            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("use_google_backup_b",
                    isGoogleBackup);
            editor.apply();
        }
    }

    private void initStartOnBoot() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        if (!settings.contains("start_app_on_boot_b")) {
            boolean startOnBoot = settings.getBoolean("start_app_on_boot_b",
                    true);

            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("start_app_on_boot_b",
                    startOnBoot);
            editor.apply();
        }
    }

    /**
     * Writes true directly when the key is missing, the same default that isUsageStatsEnabled
     * uses.
     */
    private void initUsageStats() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        if (!settings.contains("usage_stats_b")) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("usage_stats_b",
                    true);
            editor.apply();
        }
    }

    /**
     * A stored currency always wins. Otherwise a code is chosen from the device locale and saved.
     * Exact Locale matches come first (Locale.UK is en_GB, Locale.KOREAN is just "ko"), then the
     * fr_CH and de_CH strings, then ISO3 country codes. Example: sv_SE has ISO3 "SWE" and gets
     * SEK. fr_FR matches nothing and gets EUR, as does any locale whose ISO3 lookup returned null.
     */
    private void initDefaultCurrency() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        String currency = settings.getString("prefsCurrency", null);
        if (currency != null) {
            defaultCurrency = currency;
        } else {
            SharedPreferences.Editor editor = settings.edit();
            defaultCurrency =
                        (Locale.UK.equals(Locale.getDefault())) ? "GBP"
                                    : (Locale.US.equals(Locale.getDefault())) ? "USD"
                                    : (Locale.CANADA.equals(Locale.getDefault())) ? "CAD"
                                    : (Locale.KOREA.equals(Locale.getDefault()) || Locale.KOREAN.equals(Locale.getDefault())) ? "KRW"
                                    : (Locale.CHINA.equals(Locale.getDefault()) || Locale.CHINESE.equals(Locale.getDefault())) ? "CNY"
                                    : (Locale.JAPAN.equals(Locale.getDefault()) || Locale.JAPANESE.equals(Locale.getDefault())) ? "JPY"
                                    : ("fr_CH".equals(Locale.getDefault().toString()) || "de_CH".equals(Locale.getDefault().toString())) ? "CHF"
                                    : ("SWE".equals(getISO3CountryCode())) ? "SEK"
                                    : ("NOR".equals(getISO3CountryCode())) ? "NOK"
                                    : ("DNK".equals(getISO3CountryCode())) ? "DKK"
                                    : ("RUS".equals(getISO3CountryCode())) ? "RUB"
                                    : ("BRA".equals(getISO3CountryCode())) ? "BRL"
                                    : ("MEX".equals(getISO3CountryCode())) ? "MXN"
                                    : ("ARG".equals(getISO3CountryCode())) ? "ARS"
                                    : ("CZE".equals(getISO3CountryCode())) ? "CZK"
                                    : ("NZL".equals(getISO3CountryCode())) ? "NZD"
                                    : ("ISR".equals(getISO3CountryCode())) ? "ILS"
                                    : ("POL".equals(getISO3CountryCode())) ? "PLN"
                                    : "EUR";

            editor.putString("prefsCurrency", defaultCurrency);
            editor.apply();
        }
    }

    /**
     * "odometer" and "trip" set the flag directly. A null or unknown value goes through
     * setDistanceMode(true), which stores "trip" and sets isOdometerDistance to false.
     */
    private void initIsOdometerDistance() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);

        String distanceType = settings.getString("refuelDistanceType", null);

        if ("odometer".equals(distanceType)) {
            isOdometerDistance = Boolean.TRUE;
        } else if ("trip".equals(distanceType)) {
            isOdometerDistance = Boolean.FALSE;
        } else {
            setDistanceMode(true);
        }
    }

    /**
     * Example: a stored "rateCurrPerKm" sets PER_KM and returns without writing. A missing or
     * unknown value falls out of the switch. Any English-language locale, such as en_US or en_AU,
     * then gets per mile, other locales get per km, and the choice is written back.
     */
    private void initRateCostUnit() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);

        String rateCostUnitByPrefs = getRateCostUnitString(settings);
        if (rateCostUnitByPrefs != null) {

            switch (rateCostUnitByPrefs ) {
                case "rateCurrPerMile":
                    rateCostUnit = RateCostUnit.PER_MILE;
                    return;
                case "rateCurrPerKm":
                    rateCostUnit = RateCostUnit.PER_KM;
                    return;
            }

        }

        //first time or invalid value so initialize
        SharedPreferences.Editor editor = settings.edit();
        if ("en".equals(Locale.getDefault().getLanguage())) {
            editor.putString("rateCostUnit", "rateCurrPerMile");
            rateCostUnit = RateCostUnit.PER_MILE;
        } else {
            editor.putString("rateCostUnit", "rateCurrPerKm");
            rateCostUnit = RateCostUnit.PER_KM;
        }
        editor.apply();
    }

    /**
     * "kmh" and "mph" map directly and take their label from the enum's text resource. Otherwise
     * English-language locales default to mph and others to kmh, and the choice is saved. The
     * label is resolved again after the branch, so both defaults get their text.
     */
    private void initSpeedUnit() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        String inputVal = settings.getString("speedUnit", null);

        if ("kmh".equals(inputVal)) {
            speedUnit = SpeedUnitE.KMH;
            speedUnitText = initContext.getString(speedUnit.getTextId());
        } else if ("mph".equals(inputVal)) {
            speedUnit = SpeedUnitE.MPH;
            speedUnitText = initContext.getString(speedUnit.getTextId());
        } else {
            //first time or invalid value so initialize
            SharedPreferences.Editor editor = settings.edit();
            if ("en".equals(Locale.getDefault().getLanguage())) {
                editor.putString("speedUnit", "mph");
                speedUnit = SpeedUnitE.MPH;
                speedUnitText = initContext.getString(speedUnit.getTextId());
            } else {
                editor.putString("speedUnit", "kmh");
                speedUnit = SpeedUnitE.KMH;
            }
            speedUnitText = initContext.getString(speedUnit.getTextId());
            editor.apply();
        }
    }

    /**
     * Runs only from the change listener. It reads the stored spread with default "2" and returns
     * if it equals the cached field. Example: the user picks "3" while the field holds "2", so the
     * field becomes "3" and "3" is written back under the same key.
     */
    private void initFxRateSpread() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        String spreadString = settings.getString("fxrate_spread", "2");
        if (spreadString.equals(fxRateSpread)) {
            return ; //no need to set it since there are no changes
        }

        fxRateSpread = spreadString;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("fxrate_spread", spreadString);
        editor.apply();
    }

    /**
     * Runs only from the change listener and follows the same compare-then-store steps as
     * initFxRateSpread, with default "5".
     */
    private void initPartialEfficiencyTankSizeFactor() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        String partialEfficiencyTanksizeFactorString = settings.getString("partial_efficiency_tanksize_factor", "5");
        if (partialEfficiencyTanksizeFactorString.equals(partialEfficiencyTanksizeFactor)) {
            return; //there are no changes, no need to set it.
        }


        partialEfficiencyTanksizeFactor = partialEfficiencyTanksizeFactorString;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("partial_efficiency_tanksize_factor", partialEfficiencyTanksizeFactorString);
        editor.apply();
    }

    /**
     * Only the two known strings are accepted. A missing or other value becomes MIXED_FUEL_USAGE
     * and that text is stored.
     */
    private void initDualFuelEfficiencyAlgorithm() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        String algorithmPrefValue = settings.getString("dual_fuel_efficiency_algorithm", null);

        if ("separate_fuel_usage".equals(algorithmPrefValue)) {
            dualFuelFuelEfficiencyE = DualFuelFuelEfficiencyE.SEPARATE_FUEL_USAGE;


        } else if ("mixed_fuel_usage".equals(algorithmPrefValue)) {
            dualFuelFuelEfficiencyE = DualFuelFuelEfficiencyE.MIXED_FUEL_USAGE;


        } else {
            //first time or invalid value so initialize
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("dual_fuel_efficiency_algorithm",
                    "mixed_fuel_usage");
            dualFuelFuelEfficiencyE = DualFuelFuelEfficiencyE.MIXED_FUEL_USAGE;
            editor.apply();
        }
    }

    /**
     * Public, unlike the other initialisers. A recognised label maps to a unit without writing. A
     * missing or unknown label gets a locale default that is written back. Example: nb_NO has ISO3
     * "NOR" and gets LITRES_PER_MIL. en_IN has "IND" and gets KMS_PER_LITRE. de_DE matches nothing
     * and gets LITRE_PER_100KLMS.
     */
    public void initFuelEfficiencyUnit() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        boolean efficiencySelected = true;
        String fuelEfficiencyUnitByPrefs = getFuelEfficiencyUnitLabel(settings);
        if (fuelEfficiencyUnitByPrefs != null) {
            switch (fuelEfficiencyUnitByPrefs) {
                case "milesPerGallonUK":
                    fuelEfficiencyUnit = FuelConsumptionUnit.MILES_PER_GALLON_UK;
                    break;
                case "milesPerGallonUS":
                    fuelEfficiencyUnit = FuelConsumptionUnit.MILES_PER_GALLON_US;
                    break;
                case "kmsPerGallonUS":
                    fuelEfficiencyUnit = FuelConsumptionUnit.KMS_PER_GALLON_US;
                    break;
                case "litresPer100km":
                    fuelEfficiencyUnit = FuelConsumptionUnit.LITRE_PER_100KLMS;
                    break;
                case "kmsPerLitre":
                    fuelEfficiencyUnit = FuelConsumptionUnit.KMS_PER_LITRE;
                    break;
                case "milesPerLitre":
                    fuelEfficiencyUnit = FuelConsumptionUnit.MILES_PER_LITRE;
                    break;
                case "litresPerMil":
                    fuelEfficiencyUnit = FuelConsumptionUnit.LITRES_PER_MIL;
                    break;
                case "litresPerMile":
                    fuelEfficiencyUnit = FuelConsumptionUnit.LITRES_PER_MILE;
                    break;
                case "litresPer100Miles":
                    fuelEfficiencyUnit = FuelConsumptionUnit.LITRES_PER_100MILES;
                    break;
                default:
                    efficiencySelected = false;
                    break;
            }
        } else {
            efficiencySelected = false; //first run
        }

        // needToUpdate is set only in the defaulting branch, so a recognised stored label is never
        // rewritten.
        boolean needToUpdate = false;
        if (!efficiencySelected) {
            if (Locale.UK.equals(Locale.getDefault())) {
                fuelEfficiencyUnit = FuelConsumptionUnit.MILES_PER_GALLON_UK;
            } else {
                if (Locale.US.equals(Locale.getDefault())) {
                    fuelEfficiencyUnit = FuelConsumptionUnit.MILES_PER_GALLON_US;
                } else if (Locale.JAPAN.equals(Locale.getDefault()) || "IND".equals(getISO3CountryCode()) || "BRA".equals(getISO3CountryCode())) {
                    fuelEfficiencyUnit = FuelConsumptionUnit.KMS_PER_LITRE;
                } else {
                    if ("SWE".equals(getISO3CountryCode()) || "NOR".equals(getISO3CountryCode())) {
                        fuelEfficiencyUnit = FuelConsumptionUnit.LITRES_PER_MIL;
                    } else {
                        fuelEfficiencyUnit = FuelConsumptionUnit.LITRE_PER_100KLMS;
                    }
                }
            }

            needToUpdate = true;
        }

        if (needToUpdate) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("consumptionUnit", fuelEfficiencyUnit.getFuelEfficiencyKey());
            editor.apply();
        }
    }

    /**
     * Six stored patterns map to PATTERN_1 through PATTERN_6. A missing or unknown value gets a
     * default that is written back. Exact matches for en_CA, China, Taiwan, Japan and Korea get
     * "yyyy.mm.dd". en_US gets "mm.dd.yyyy". Everything else, for example fr_FR, gets
     * "dd.mm.yyyy", which is PATTERN_1.
     */
    private void initDefaultDateFormat() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        String dateFormatPrefs = settings.getString("dateFormat", null);
        boolean dateFormatSelected = true;
        if (dateFormatPrefs != null) {

            switch (dateFormatPrefs) {
                case "dd.mm.yyyy":
                    dateFormat = UserDateFormat.PATTERN_1;
                    break;
                case "mm.dd.yyyy":
                    dateFormat = UserDateFormat.PATTERN_2;
                    break;
                case "yyyy.mm.dd":
                    dateFormat = UserDateFormat.PATTERN_3;
                    break;
                case "dd/mm/yyyy":
                    dateFormat = UserDateFormat.PATTERN_4;
                    break;
                case "mm/dd/yyyy":
                    dateFormat = UserDateFormat.PATTERN_5;
                    break;
                case "yyyy/mm/dd":
                    dateFormat = UserDateFormat.PATTERN_6;
                    break;
                default:
                    dateFormatSelected = false;
                    break;
            }
        } else {
            dateFormatSelected = false;
        }

        if (!dateFormatSelected) {

            SharedPreferences.Editor editor = settings.edit();

            if (Locale.CANADA.equals(Locale.getDefault())
                        || Locale.CHINA.equals(Locale.getDefault())
                        || Locale.TAIWAN.equals(Locale.getDefault())
                        || "HKG".equals(Locale.getDefault().getLanguage())
                        || Locale.JAPAN.equals(Locale.getDefault())
                        || Locale.KOREA.equals(Locale.getDefault())
                        || "DNK".equals(Locale.getDefault().getLanguage())
                        || "LTU".equals(Locale.getDefault().getLanguage())
                        || "NOR".equals(Locale.getDefault().getLanguage())
                        || "SWE".equals(Locale.getDefault().getLanguage())) {
                editor.putString("dateFormat", "yyyy.mm.dd");
                dateFormat = UserDateFormat.PATTERN_3;
            } else {
                if (Locale.US.equals(Locale.getDefault())) {
                    editor.putString("dateFormat", "mm.dd.yyyy");
                    dateFormat = UserDateFormat.PATTERN_2;
                } else {
                    editor.putString("dateFormat", "dd.mm.yyyy");
                    dateFormat = UserDateFormat.PATTERN_1;
                }
            }

            editor.apply();
        }
    }

    /**
     * Known labels map without writing. For a missing or unknown label, en_GB gets cents per
     * litre, en_US gets price per US gallon, and all other locales get price per litre, with the
     * choice written back.
     */
    private void initFuelPriceUnit() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        boolean priceUnitSelected = true;
        String fuelPriceUnitByPrefs = getFuelPriceUnitLabel(settings);
        if (fuelPriceUnitByPrefs != null) {
            switch (fuelPriceUnitByPrefs) {
                case "currencyPerLitre":
                    fuelPriceUnit = FuelPriceUnit.PER_LITRE;
                    break;
                case "currencyPerGallonUK":
                    fuelPriceUnit = FuelPriceUnit.PER_GALLON_UK;
                    break;
                case "currencyPerGallonUS":
                    fuelPriceUnit = FuelPriceUnit.PER_GALLON_US;
                    break;
                case "currencyCentsPerLitre":
                    fuelPriceUnit = FuelPriceUnit.CENTS_PER_LITRE;
                    break;
                default:
                    priceUnitSelected = false;
                    break;
            }
        } else {
            priceUnitSelected = false; //first run
        }

        if (!priceUnitSelected) {
            SharedPreferences.Editor editor = settings.edit();
            if (Locale.UK.equals(Locale.getDefault())) {
                editor.putString("fuelPriceUnit", "currencyCentsPerLitre");
                fuelPriceUnit = FuelPriceUnit.CENTS_PER_LITRE;
            } else {
                if (Locale.US.equals(Locale.getDefault())) {
                    editor.putString("fuelPriceUnit", "currencyPerGallonUS");
                    fuelPriceUnit = FuelPriceUnit.PER_GALLON_US;
                } else {
                    editor.putString("fuelPriceUnit", "currencyPerLitre");
                    fuelPriceUnit = FuelPriceUnit.PER_LITRE;
                }

            }

            editor.apply();
        }

    }

    /**
     * Only checks whether the key exists. An existing value is never validated, so
     * getFuelPriceDecimalDigits parses whatever is stored. A missing key gets "3".
     */
    private void initFuelPriceDecimalDigitsUnit() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        String decimalDigitsPricePrefs = settings.getString("fuelPriceDecimalDigits", null);
        boolean decimalDigitsPriceSelected = true;
        if (decimalDigitsPricePrefs == null) {
            decimalDigitsPriceSelected = false;
        }

        if (!decimalDigitsPriceSelected) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("fuelPriceDecimalDigits", "3");
            editor.apply();
        }
    }

    private void initFuelQuantityUnit() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        boolean quantityUnitSelected = true;
        String fuelQuantityUnitByPrefs = getFuelQuantityUnitLabel(settings);
        if (fuelQuantityUnitByPrefs != null) {
            switch (fuelQuantityUnitByPrefs) {
                case "litres":
                    fuelQuantityUnit = FuelQuantityUnit.LITRES;
                    break;
                case "gallonsUK":
                    fuelQuantityUnit = FuelQuantityUnit.GALLONS_UK;
                    break;
                case "gallonsUS":
                    fuelQuantityUnit = FuelQuantityUnit.GALLONS_US;
                    break;
                default:
                    quantityUnitSelected = false;
                    break;
            }
        } else {
            quantityUnitSelected = false; //first run
        }

        if (!quantityUnitSelected) {
            SharedPreferences.Editor editor = settings.edit();
            if (Locale.UK.equals(Locale.getDefault())) {
                editor.putString("fuelQuantityUnit", "litres");
                fuelQuantityUnit = FuelQuantityUnit.LITRES;
            } else {
                if (Locale.US.equals(Locale.getDefault())) {
                    editor.putString("fuelQuantityUnit", "gallonsUS");
                    fuelQuantityUnit = FuelQuantityUnit.GALLONS_US;
                } else {
                    editor.putString("fuelQuantityUnit", "litres");
                    fuelQuantityUnit = FuelQuantityUnit.LITRES;
                }

            }

            editor.apply();
        }

    }

    /**
     * Only checks whether the key exists and writes a default of "2" digits when it is missing. A
     * stored value is left as it is.
     */
    private void initFuelQuantityDecimalDigitsUnit() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        String decimalDigitsQuantityPrefs = settings.getString("fuelQuantityDecimalDigits", null);
        boolean decimalDigitsQuantitySelected = true;
        if (decimalDigitsQuantityPrefs == null) {
            decimalDigitsQuantitySelected = false;
        }

        if (!decimalDigitsQuantitySelected) {

            String digits = "2";
            if ("MYS".equals(Locale.getDefault().getLanguage())) {
                digits = "3";
            }

            SharedPreferences.Editor editor = settings.edit();
            editor.putString("fuelQuantityDecimalDigits", digits);
            editor.apply();
        }
    }

    /**
     * Called only from the change listener, so removing "priceLastDigitCutCount" brings it back as
     * "-1" on the next callback.
     */
    private void initNewPriceLastDigitsCount() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        String newPriceDigitsCut = settings.getString("priceLastDigitCutCount", null);

        boolean isSet = true;
        if (newPriceDigitsCut == null) {
            isSet = false;
        }

        if (!isSet) {

            SharedPreferences.Editor editor = settings.edit();
            editor.putString("priceLastDigitCutCount", "-1");
            editor.apply();
        }
    }

    /**
     * isKm is set when either known value is found, so only a missing or unknown value reaches the
     * locale default. Example: a stored "miles" gives MILES with the miles label and no write. A
     * missing value on a fr_FR device stores "kms".
     */
    private void initDistanceUnit() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);

        boolean isKm = false;
        String intKey = getDistanceUnitValue(settings);
        if ("kms".equals(intKey)) {
            distanceUnit = DistanceUnitE.KMS;
            distanceUnitText = initContext.getString(R.string.prefs_distance_unit_kms);
            isKm = true;
        } else if ("miles".equals(intKey)) {
            distanceUnit = DistanceUnitE.MILES;
            distanceUnitText = initContext.getString(R.string.prefs_distance_unit_miles);
            isKm = true;
        }

        if (!isKm) {
            SharedPreferences.Editor editor = settings.edit();
            if ("en".equals(Locale.getDefault().getLanguage())) {
                editor.putString("distanceUnit", "miles");
                distanceUnit = DistanceUnitE.MILES;
                distanceUnitText = initContext.getString(R.string.prefs_distance_unit_miles);
            } else {
                editor.putString("distanceUnit", "kms");
                distanceUnit = DistanceUnitE.KMS;
                distanceUnitText = initContext.getString(R.string.prefs_distance_unit_kms);
            }

            editor.apply();
        }
    }

    /**
     * Writes "0" when the key is missing. The change listener calls this after the key is removed.
     */
    private void initNewOdometerLastDigitsCount() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        String lastCount = settings.getString("odoLastDigitCutCount", null);

        boolean isSet = true;
        if (lastCount == null) {
            isSet = false;
        }

        if (!isSet) {

            SharedPreferences.Editor editor = settings.edit();
            editor.putString("odoLastDigitCutCount", "0");
            editor.apply();
        }
    }

    /**
     * Known units map without writing. For a missing or unknown value, en_US gets "gge", a locale
     * with ISO3 "RUS" gets "m3", and all others get "kg", with the choice written back.
     */
    private void initCngQuantityUnit() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        boolean quantityUnitSelected = true;

        String cngQuantityUnitByPrefs = settings.getString("cngUnit", null);
        if (cngQuantityUnitByPrefs != null) {
            switch (cngQuantityUnitByPrefs) {
                case "kg":
                    cngQuantityUnit = CngQuantityUnit.KG;
                    break;
                case "gge":
                    cngQuantityUnit = CngQuantityUnit.GGE;
                    break;
                case "m3":
                    cngQuantityUnit = CngQuantityUnit.M3;
                    break;
                default:
                    quantityUnitSelected = false;
                    break;
            }
        } else {
            quantityUnitSelected = false; //first run
        }

        if (!quantityUnitSelected) {
            SharedPreferences.Editor editor = settings.edit();
            if (Locale.US.equals(Locale.getDefault())) {
                editor.putString("cngUnit", "gge");
                cngQuantityUnit = CngQuantityUnit.GGE;
            } else {
                if("RUS".equals(getISO3CountryCode())) {
                    editor.putString("cngUnit", "m3");
                    cngQuantityUnit = CngQuantityUnit.M3;
                } else {
                    editor.putString("cngUnit", "kg");
                    cngQuantityUnit = CngQuantityUnit.KG;
                }
            }

            editor.apply();
        }

    }

    /**
     * A stored time is copied into the field. A missing key gets "12:00" written, and this call
     * leaves the field as it was.
     */
    private void initReminderNotificationTime() {

        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(initContext);
        String key = "notificationTime";
        String notificationTime = sharedPrefs.getString(key, null);

        if (notificationTime != null) {
            reminderNotifTime = notificationTime;

        } else {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(key, "12:00");
            editor.apply();
        }
    }

    /**
     * Runs only from the change listener. A missing or empty mode is stored as "manual", which
     * getFxRateDownloadMode reads as MANUAL.
     */
    private void initFxRateDownloadMode() {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(initContext);
        String key = "fxrate_download_mode";
        String mode = sharedPrefs.getString(key, null);

        if (StringUtils.isEmpty(mode)) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(key, "manual");
            editor.apply();
        }
    }

    /**
     * Any stored value, true or false, is kept because only presence is tested. A missing key gets
     * 24-hour time unless the locale is exactly en_CA, en_GB or en_US. Example: en_US stores false
     * and de_DE stores true.
     */
    private void initTimeFormat() {

        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(initContext);
        String key = "use_24h_time_b";
        boolean is24h = sharedPrefs.contains(key);

        if (!is24h) {
            SharedPreferences.Editor editor = sharedPrefs.edit();

            Locale defaultLocale = Locale.getDefault();
            boolean isDefaultLocale24h = !defaultLocale.equals(Locale.CANADA) && !defaultLocale.equals(Locale.UK) && !defaultLocale.equals(Locale.US);
            editor.putBoolean(key, isDefaultLocale24h);
            editor.apply();
        }
    }

    /**
     * The stored locale text, or the device locale's toString (for example "de_DE") when none is
     * stored, is passed to MyCarsLocale on every run, whatever "use_custom_locale_b" holds.
     */
    private void initUserLocale() {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(initContext);
        String localeString = sharedPrefs.getString("custom_locale", Locale.getDefault().toString());
        MyCarsLocale.setCustomLocale(localeString);
    }

    /**
     * A missing or empty value writes "2" back and returns 2.0f. Unparsable text such as "abc"
     * also returns 2.0f but is not rewritten. Example: "1.5" returns 1.5f.
     */
    public float getFxRateSpread() {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(initContext);
        String spreadString = sharedPrefs.getString("fxrate_spread", null);
        if (StringUtils.isEmpty(spreadString)) {
            setFxRateSpread("2");
            spreadString = "2";
        }

        try {
            return Float.parseFloat(spreadString);
        } catch (Exception e) {
            return Float.parseFloat("2");
        }
    }

    /**
     * Private helper; only getFxRateSpread calls it, to restore the "2" default.
     */
    private void setFxRateSpread(String value) {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(initContext);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("fxrate_spread", value);
        editor.apply();
    }

    /**
     * Never writes to storage. A missing key reads as "5", and any parse failure also returns
     * 5.0f.
     */
    public float getPartialEfficiencyTankSizeFactor() {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(initContext);
        String theStringValue = sharedPrefs.getString("partial_efficiency_tanksize_factor", "5");
        try {
            return Float.parseFloat(theStringValue);
        } catch (Exception e) {
            return Float.parseFloat("5"); //just in case
        }
    }

    /**
     * A missing key reads as "manual" and returns MANUAL.
     */
    public FxRateDownloadMode getFxRateDownloadMode() {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(initContext);
        String mode = sharedPrefs.getString("fxrate_download_mode", "manual");
        if("manual".equals(mode)) {
            return FxRateDownloadMode.MANUAL;
        }

        //any other value means automated
        return FxRateDownloadMode.AUTOMATED;
    }

    public boolean is24hEnabled() {
        return isPrefBooleanTrue("use_24h_time_b", true);
    }

    public boolean isTripLocationEnabled() {
        return isPrefBooleanTrue("use_trip_location_b", true);
    }

    public boolean isTripAddressEnabled() {
        return isPrefBooleanTrue("use_trip_address_b", true);
    }

    public boolean isStartAppOnBootEnabled() {
        return isPrefBooleanTrue("start_app_on_boot_b", true);
    }

    public boolean isReminderNotificationsEnabled() {
        return isPrefBooleanTrue("use_notifications_b", true);
    }

    public boolean isCustomLocaleEnabled() {
        return isPrefBooleanTrue("use_custom_locale_b", false);
    }

    /**
     * Reads from the PreferencesHelper store. When no name is stored, MemoryAccess computes the
     * XML default on every call.
     */
    public String getDropboxFileName() {
        return PreferencesHelper.getSharedPreferences()
                    .getString("xx_dropbox_file_name", MemoryAccess.getDefaultFileName(ExportFileTypeE.XML));
    }

    public boolean isDataSyncEnabled() {
        return isPrefBooleanTrue("data_sync_b", true);
    }

    public boolean isImageBackupOnlyWithWifi() {
        return isPrefBooleanTrue("is_dropbox_images_wifionly_b", true);
    }

    public boolean hasOnlineRestoreFailed() {
        return isPrefBooleanTrue("xx_online_restore_failed", false);
    }

    public RateCostUnit getRateCostUnit() {
        return rateCostUnit;
    }

    /**
     * This and the other label helpers return the raw stored string or null. The init methods
     * treat null as a first run and choose a default.
     */
    public String getRateCostUnitString(SharedPreferences sharedPrefs) {
        return sharedPrefs.getString("rateCostUnit", null);
    }

    /**
     * Three-state result: null when the key is missing, otherwise the stored boolean. The false
     * default is never used because contains is checked first. A key holding a non-boolean makes
     * getBoolean throw ClassCastException.
     */
    public Boolean getBooleanPref(String key) {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(initContext);
        return sharedPrefs.contains(key) ? sharedPrefs.getBoolean(key, false) : null;
    }
    
    /**
     * Returns null for a missing key. A key holding a non-string value makes getString throw
     * ClassCastException.
     */
    public String getStringPref(String key) {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(initContext);
        return sharedPrefs.getString(key, null);
    }

    /**
     * Shared by the boolean getters. The default applies only while the key is missing, and a
     * non-boolean stored value throws ClassCastException.
     */
    private boolean isPrefBooleanTrue(String key, boolean defaultValue) {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(initContext);
        return sharedPrefs.getBoolean(key, defaultValue);
    }

    /**
     * A null currency is ignored, leaving both storage and the cache unchanged. Otherwise storage
     * is written before the field is set.
     */
    public void setDefaultCurrency(String currency) {
        if (currency != null) {
            SharedPreferences sharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(initContext);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("prefsCurrency", currency);
            editor.apply();
            this.defaultCurrency = currency;
        }
    }

    /**
     * The argument is a trip flag. true stores "trip" and sets isOdometerDistance to false. false
     * stores "odometer" and sets it to true.
     */
    public void setDistanceMode(boolean isTrip) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(initContext);
        SharedPreferences.Editor editor = settings.edit();
        String value;
        if (isTrip) {

            isOdometerDistance = Boolean.FALSE;
            value = "trip";

        } else {

            isOdometerDistance = Boolean.TRUE;
            value = "odometer";
        }

        editor.putString("refuelDistanceType", value);
        editor.apply();
    }

    public String getSpeedUnitText() {
        return speedUnitText;
    }

    public String getDistanceUnitValue(SharedPreferences sharedPrefs) {
        return sharedPrefs.getString("distanceUnit", null);
    }

    public String getFuelQuantityUnitLabel(SharedPreferences sharedPrefs) {
        return sharedPrefs.getString("fuelQuantityUnit", null);
    }

    public String getFuelPriceUnitLabel(SharedPreferences sharedPrefs) {
        return sharedPrefs.getString("fuelPriceUnit", null);
    }

    public String getFuelEfficiencyUnitLabel(SharedPreferences sharedPrefs) {
        return sharedPrefs.getString("consumptionUnit", null);
    }

    /**
     * Returns "0" when no pattern is stored.
     */
    public String getFuelPricePattern() {
        SharedPreferences sharedPrefs = PreferenceManager
        .getDefaultSharedPreferences(initContext);
        return sharedPrefs.getString("fuelPricePattern", "0");
    }

    /**
     * The folder and its last segment go through one editor, so both land in the same apply.
     */
    public void setInternalMemoryFolder(String folder, String segment) {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(initContext);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("xx_internalMemoryFolder", folder);
        editor.putString("xx_internalMemoryFolderLastSeg", segment);
        editor.apply();
    }

    public String getInternalMemoryFolder() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(initContext);
        return sharedPrefs.getString("xx_internalMemoryFolder", null);

    }

    public String getInternalMemoryFolderLastSegment() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(initContext);
        return sharedPrefs.getString("xx_internalMemoryFolderLastSeg", null);
    }

    /**
     * Keeps one long per entity table under the prefix plus the table name.
     * getEntityTypeLastModified returns 0 for a table that was never recorded.
     */
    public void setEntityTypeLastModified(EntityType entityType, long lastModifiedBy) {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(initContext);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong("xx__LastModified_" + entityType.tableName, lastModifiedBy);
        editor.apply();
    }

    public long getEntityTypeLastModified(EntityType entityType) {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(initContext);
        return sharedPrefs.getLong("xx__LastModified_" + entityType.tableName, 0L);
    }

    /**
     * Returns null when the locale has no three-letter country code (MissingResourceException).
     * Callers use "XXX".equals checks, so null simply matches nothing.
     */
    String getISO3CountryCode() {
        try {
            return Locale.getDefault().getISO3Country();
        } catch (MissingResourceException ex) {
            return null;
        }
    }

    /**
     * Public so the whole cache can be rebuilt. initAlwaysUseSystemKeypad,
     * initNewPriceLastDigitsCount, initFxRateSpread, initPartialEfficiencyTankSizeFactor and
     * initFxRateDownloadMode are not called here. They run only from the change listener, and
     * their getters supply defaults while the keys are missing.
     */
    public void updateAllPrefs() {

        // initUserLocale comes first, before the init methods that choose defaults from
        // Locale.getDefault().
        initUserLocale();
        initDefaultCurrency();
        initDistanceUnit();
        initFuelEfficiencyUnit();
        initFuelPriceUnit();
        initFuelPriceDecimalDigitsUnit();
        initFuelQuantityUnit();
        initCngQuantityUnit();
        initFuelQuantityDecimalDigitsUnit();
        initIsOdometerDistance();
        initDefaultDateFormat();
        initDualFuelEfficiencyAlgorithm();
        initAutomaticBackup();
        initGoogleBackup();
        initDiscardPartialRefuel();
        initUsageStats();
        initStartOnBoot();
        initReminderNotificationTime();
        initSpeedUnit();
        initNewOdometerLastDigitsCount();
        initDropboxBackup();
        initGoogleBackup();
        initRateCostUnit();
        initTimeFormat();
    }

    /**
     * Reads "data_sync_b" with a default of true and passes it to the remote helper's enable. Only
     * the change listener calls this.
     */
    private void updateDataSync() {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(initContext);
        boolean dataSync = sharedPrefs.getBoolean("data_sync_b", true);
        RemoteDbHelper.getInstance().enable(dataSync);
    }

    /**
     * Each case reruns one initialiser so the cache matches storage. Several initialisers write
     * defaults back, which can trigger another callback for the same key. That second pass finds a
     * recognised value and writes nothing. A currency change also refreshes the fuel price unit.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        switch (key) {
            case "prefsCurrency":
                initDefaultCurrency();
                // continues into the fuel price unit refresh
            case "fuelPriceUnit":
                initFuelPriceUnit();
                break;
            case "speedUnit":
                initSpeedUnit();
                break;
            case "priceLastDigitCutCount":
                initNewPriceLastDigitsCount();
                break;
            case "chart_discard_partial_refuels_b":
                initDiscardPartialRefuel();
                break;
            case "fuelPriceDecimalDigits":
                initFuelPriceDecimalDigitsUnit();
                break;
            case "data_sync_b":
                updateDataSync();
                break;
            case "use_dropbox_b":
                initDropboxBackup();
                break;
            case "distanceUnit":
                initDistanceUnit();
                break;
            case "usage_stats_b":
                initUsageStats();
                break;
            case "start_app_on_boot_b":
                initStartOnBoot();
                break;
            case "refuelDistanceType":
                initIsOdometerDistance();
                break;
            case "rateCostUnit":
                initRateCostUnit();
                break;
            case "fuelQuantityUnit":
                initFuelQuantityUnit();
                break;
            case "dateFormat":
                initDefaultDateFormat();
                break;
            case "odoLastDigitCutCount":
                initNewOdometerLastDigitsCount();
                break;
            case "consumptionUnit":
                initFuelEfficiencyUnit();
                break;
            case "fxrate_spread":
                initFxRateSpread();
                break;
            case "fuelQuantityDecimalDigits":
                initFuelQuantityDecimalDigitsUnit();
                break;
            case "use_google_backup_b":
                initGoogleBackup();
                break;
            case "cngUnit":
                initCngQuantityUnit();
                break;
            case "custom_locale":
                initUserLocale();
                break;
            case "dual_fuel_efficiency_algorithm":
                initDualFuelEfficiencyAlgorithm();
                break;
            case "fxrate_download_mode":
                initFxRateDownloadMode();
                break;
            case "notificationTime":
                initReminderNotificationTime();
                break;
            case "always_use_system_keypad_b":
                initAlwaysUseSystemKeypad();
                break;
            case "partial_efficiency_tanksize_factor":
                initPartialEfficiencyTankSizeFactor();
                break;
            case "use_automatic_backup_b":
                initAutomaticBackup();
                break;
            default:
                break;
        }

        // After the cache refresh, the value is read from a getAll snapshot and sent as text when
        // the remote helper is active and the key qualifies. For a removed key the value is null,
        // so toString throws, the catch logs an error and nothing is forwarded.
        try {
            Object value = sharedPrefs.getAll().get(key);
            Log.i("Prefs", "Change on pref: " + key);
            if (RemoteDbHelper.getInstance().isActive() && RemotePref.isRemotePref(key)) {
                RemotePref pref = new RemotePref(key, value.toString());
                RemoteDbHelper.getInstance().update(EntityType.PREFS, pref);
            }
        } catch (Exception e) {
            Log.e("Prefs", "Cannot log a pref", e);
        }
    }

    /**
     * Null until initReminderNotificationTime has found a stored time.
     */
    public String getReminderNotificationTime() {
        return reminderNotifTime;
    }

    /**
     * Rewrites "xx_pro_2_date" from a Long to its String form under the same key, so string reads
     * of it do not throw. "drt_ts" is removed only when it holds a String, and values of other
     * types are left in place.
     */
    private void cleanPrefs() {

        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(initContext);

        Map<String,?> keys = sharedPrefs.getAll();
        if (keys != null) {
            if (keys.containsKey("xx_pro_2_date")) {
                if (keys.get("xx_pro_2_date") instanceof Long) {

                    Long value = (Long) keys.get("xx_pro_2_date");
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("xx_pro_2_date", value.toString());
                    editor.apply();
                }
            }
            if (keys.containsKey("drt_ts")) {
                if (keys.get("drt_ts") instanceof String) {

                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.remove("drt_ts");
                    editor.apply();
                }
            }
        }
    }

    /**
     * Cached by initSpeedUnit. It matches storage only after that method has run for the current
     * "speedUnit" value.
     */
    public SpeedUnitE getSpeedUnit() {
        return speedUnit;
    }
}
