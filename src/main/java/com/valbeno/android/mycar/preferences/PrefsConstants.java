/*
 * Holds the key strings under which the app's settings are stored, and the fixed values some of
 * those settings may take, grouped by area: theme and text size, user flags, feature toggles,
 * last-viewed filters, formatting, measurement units, reminders, backups and exchange rates. As
 * interface fields, every constant is implicitly public, static and final, so any class can read
 * them through PrefsConstants or by implementing it. There is no logic here; a key is paired with
 * its allowed values only by naming, such as DISTANCE_UNIT with DISTANCE_UNIT_KMS and
 * DISTANCE_UNIT_MILES.
 */
package com.valbeno.android.mycar.preferences;

/**
 * This is a helper interface containing all key strings for preferences.
 */
public interface PrefsConstants {

    /**
     * Prefix shared by the keys written with xx_ below, such as xx_oldDbVersion or
     * xx_last_main_tab, so a startsWith check against this string separates them from the other
     * keys.
     */
    String INTERNAL_PREFS_PATTERN = "xx_";

    /**
     * Key for the chosen theme; the THEME_ strings after it are stored values for this key, not
     * keys of their own.
     */
    String APP_THEME = "applicationTheme";
    String THEME_HOLO = "holo";
    String THEME_HOLO_LIGHT_DARK_BAR = "holo.light.darkBar";
    String THEME_DARK = "dark";
    String THEME_HOLO_LIGHT = "holo.light";
    String THEME_LIGHT = "light";

    /**
     * Material theme values come in pairs for each colour, a plain variant and a Shadow variant.
     */
    String THEME_MATERIAL_BROWN = "material.brown";
    String THEME_MATERIAL_BROWN_SHADOW = "material.brownShadow";
    String THEME_MATERIAL_BLUE = "material.blue";
    String THEME_MATERIAL_BLUE_SHADOW = "material.blueShadow";
    String THEME_MATERIAL_GREEN = "material.green";
    String THEME_MATERIAL_GREEN_SHADOW = "material.greenShadow";
    String THEME_MATERIAL_LIGHT_GREEN = "material.light_green";
    String THEME_MATERIAL_LIGHT_GREEN_SHADOW = "material.lightGreenShadow";
    String THEME_MATERIAL_INDIGO = "material.indigo";
    String THEME_MATERIAL_INDIGO_SHADOW = "material.indigoShadow";

    /**
     * Key for text size; its stored value is one of L, XL or XXL.
     */
    String TEXT_SIZE = "textSize";
    String TEXT_SIZE_L = "L";
    String TEXT_SIZE_XL = "XL";
    String TEXT_SIZE_XXL = "XXL";

    String CHARTS_THEME = "chartsTheme";

    /**
     * These three keys carry the internal prefix and so match INTERNAL_PREFS_PATTERN; START_TAB
     * does not.
     */
    String INTERNAL_MEMORY_FOLDER = "xx_internalMemoryFolder";
    String INTERNAL_MEMORY_FOLDER_LAST_SEGMENT = "xx_internalMemoryFolderLastSeg";
    String OLDDBVERSION_KEY = "xx_oldDbVersion";
    String START_TAB = "start_tab";

    String USE_TRIP_LOCATION = "use_trip_location_b";
    String USE_TRIP_ADDRESS = "use_trip_address_b";

    /*
    user-related preferences
     */
    String USER_LOGIN = "user_login_b";
    /**
     * PRO_DEV, PRO_WITH_ADS and its date carry the internal prefix, while USER_LOGIN and
     * OPEN_SOURCE_LICENSES do not.
     */
    String PRO_DEV = "xx_prodev";
    String PRO_WITH_ADS = "xx_pro_2";
    String PRO_WITH_ADS_DATE = "xx_pro_2_date";
    String OPEN_SOURCE_LICENSES = "openSourceLicenses";

    /*
    optional functionality disablers
     */
    String USAGE_STATS = "usage_stats_b";
    String START_APP_ON_BOOT = "start_app_on_boot_b";
    String TOOLBAR_HIDE_ADD_ACTION = "toolbar_hide_add_action_b";

    /*
    last-viewed
      */
    String LAST_TAB_POSITION = "xx_last_main_tab";
    /**
     * Every last-viewed key carries the internal prefix, including LAST_TAB_POSITION above.
     */
    String LAST_FILTER_DATE_RANGE = "xx_last_filter_date_range";
    String LAST_FILTER_CAR = "xx_last_filter_car";
    String LAST_FILTER_ITEM_TYPE = "xx_last_filter_item_type";
    String LAST_FILTER_SUB_TYPE = "xx_last_filter_sub_type";

    /*
    Formatting
     */
    String DATE_FORMAT = "dateFormat";
    /**
     * Values stored under DATE_FORMAT; the six patterns differ only in field order and in the
     * separator, dot or slash.
     */
    String DATE_FORMAT_1 = "dd.mm.yyyy";
    String DATE_FORMAT_2 = "mm.dd.yyyy";
    String DATE_FORMAT_3 = "yyyy.mm.dd";
    String DATE_FORMAT_4 = "dd/mm/yyyy";
    String DATE_FORMAT_5 = "mm/dd/yyyy";
    String DATE_FORMAT_6 = "yyyy/mm/dd";

    String CUSTOM_LOCALE = "custom_locale";
    String USE_CUSTOM_LOCALE = "use_custom_locale_b";
    String ALWAYS_USE_SYSTEM_KEYPAD = "always_use_system_keypad_b";
    String USE_24H_TIME = "use_24h_time_b"; // changes time display

    /**
     * Keys for the decimal-digit settings of fuel quantity, price and cost; the AUTO keys are
     * separate entries from the plain digit counts.
     */
    String FUEL_QUANTITY_AUTO_DECIMAL_DIGITS = "fuelQuantityAutoDecimalSeparatorDigits";
    String FUEL_QUANTITY_DECIMAL_DIGITS = "fuelQuantityDecimalDigits";
    String FUEL_PRICE_DECIMAL_DIGITS = "fuelPriceDecimalDigits";
    String FUEL_PRICE_AUTO_DECIMAL_DIGITS = "fuelPriceAutoDecimalSeparatorDigits";
    String FUEL_COST_AUTO_DECIMAL_DIGITS = "fuelCostAutoDecimalSeparatorDigits";
    String FUEL_PRICE_PATTERN = "fuelPricePattern";

    String PARTIAL_EFFICIENCY_TANKSIZE_MULTIPLICATOR = "partial_efficiency_tanksize_factor";
    /**
     * Default for the multiplier key above, kept as a String rather than a number, so whoever
     * reads it must parse it.
     */
    String PARTIAL_EFFICIENCY_TANKSIZE_MULTIPLICATOR_DEFAULT = "5";

    String DUAL_FUEL_EFFICIENCY_ALGORITHM = "dual_fuel_efficiency_algorithm";
    /**
     * The two values accepted for DUAL_FUEL_EFFICIENCY_ALGORITHM.
     */
    String DUAL_FUEL_EFFICIENCY_ALGORITHM_MIXED_FUEL_USAGE = "mixed_fuel_usage";
    String DUAL_FUEL_EFFICIENCY_ALGORITHM_SEPARATE_FUEL_USAGE = "separate_fuel_usage";

    /*
    Measurement units
     */
    String DISTANCE_UNIT = "distanceUnit";
    String DISTANCE_UNIT_KMS = "kms";
    String DISTANCE_UNIT_MILES = "miles";

    String SPEED_UNIT = "speedUnit";
    String SPEED_UNIT_KMH = "kmh";
    String SPEED_UNIT_MPH = "mph";

    String FUEL_QUANTITY_UNIT = "fuelQuantityUnit";
    String FUEL_QUANTITY_UNIT_LITRES = "litres";
    String FUEL_QUANTITY_UNIT_GALLON_US = "gallonsUS";
    String FUEL_QUANTITY_UNIT_GALLON_UK = "gallonsUK";

    String FUEL_PRICE_UNIT = "fuelPriceUnit";
    /**
     * Values for FUEL_PRICE_UNIT; the first two are both per litre and differ only in whole
     * currency versus cents.
     */
    String FUEL_PRICE_UNIT_CUR_BY_LITRE = "currencyPerLitre";
    String FUEL_PRICE_UNIT_CUR_CENTS_BY_LITRE = "currencyCentsPerLitre";
    String FUEL_PRICE_UNIT_CUR_BY_GALLON_US = "currencyPerGallonUS";
    String FUEL_PRICE_UNIT_CUR_BY_GALLON_UK = "currencyPerGallonUK";

    String CNG_QUANTITY_UNIT = "cngUnit";
    String CNG_QUANTITY_UNIT_KGS = "kg";
    String CNG_QUANTITY_UNIT_M3 = "m3";
    String CNG_QUANTITY_UNIT_GGE = "gge"; //gasoline gallon equivalent

    String RATE_COST_UNIT = "rateCostUnit";

    String CONSUMPTION_UNIT = "consumptionUnit";
    /**
     * Values stored under CONSUMPTION_UNIT; some are volume per distance and others distance per
     * volume.
     */
    String CONSUMPTION_UNIT_LITRES_PER_100KMS = "litresPer100km";
    String CONSUMPTION_UNIT_LITRES_PER_MIL = "litresPerMil";
    String CONSUMPTION_UNIT_LITRES_PER_100MILES = "litresPer100Miles";
    String CONSUMPTION_UNIT_LITRES_PER_MILE = "litresPerMile";
    String CONSUMPTION_UNIT_KMS_PER_LITRE = "kmsPerLitre";
    String CONSUMPTION_UNIT_MILES_PER_LITRE = "milesPerLitre";
    String CONSUMPTION_UNIT_MILES_PER_GALLON_US = "milesPerGallonUS";
    String CONSUMPTION_UNIT_MILES_PER_GALLON_UK = "milesPerGallonUK";
    String CONSUMPTION_UNIT_KMS_PER_GALLON_US = "kmsPerGallonUS";

    String CURRENCY = "prefsCurrency";

    String REFUEL_DISTANCE_TYPE = "refuelDistanceType";
    String REFUEL_DISTANCE_TYPE_TRIP = "trip";
    String REFUEL_DISTANCE_TYPE_ODOMOTER = "odometer";

    /**
     * Values stored under RATE_COST_UNIT; RateCostUnit maps each of them back to an enum constant.
     */
    String RATE_COST_UNIT_CUR_BY_MILE = "rateCurrPerMile";
    String RATE_COST_UNIT_CUR_BY_KM = "rateCurrPerKm";

    String REFUEL_NEW_PRICE_LAST_DIGITS_CUT_COUNT = "priceLastDigitCutCount";
    String REFUEL_NEW_ODOMOTER_LAST_DIGITS_CUT_COUNT = "odoLastDigitCutCount";

    String CHART_DISCARD_PARTIAL_REFUELS = "chart_discard_partial_refuels_b";

    /*
    reminders
     */
    String REMINDER_USE_NOTIFICATIONS = "use_notifications_b";
    String REMINDER_SNOOZE_TIME = "notificationSnooze";
    String REMINDER_NOTIF_TIME = "notificationTime";
    String REMINDER_NOTIF_DAY = "notificationDay";

    /*
    backups
     */
    String BACKUP_TIME = "backup_time";
    String BACKUP_ENABLED = "use_automatic_backup_b";
    String BACKUP_DROPBOX_ENABLED = "use_dropbox_b";
    String BACKUP_GOOGLE_ENABLED = "use_google_backup_b";
    String BACKUP_HISTORY_MAX_COUNT = "data_backup_history_count";
    /**
     * From here the backup-account keys and dates carry the internal prefix, except the two keys
     * ending in _PREF.
     */
    String DROPBOX_KEY = "xx_db_key";
    String DROPBOX_SECRET = "xx_db_sec";
    String DROPBOX_CREDENTIALS = "xx_token";
    String DROPBOX_BACKUP_DATE = "xx_dropbox_backup_date";
    String ONLINE_BACKUP_DATE = "xx_online_backup_date";
    String ONLINE_RESTORE_FAILED = "xx_online_restore_failed";
    String DROPBOX_FILE_NAME = "xx_dropbox_file_name";
    String DROPBOX_ATHENTICATED_PREF = "is_dropbox_authenticated_b";
    String DROPBOX_IMAGES_WIFIONLY_PREF = "is_dropbox_images_wifionly_b";
    /**
     * Written with a double underscore, yet it still starts with INTERNAL_PREFS_PATTERN.
     */
    String DROPBOX_IMAGES_BACKUP_REQUIRED = "xx__imagesBackupRequired";
    String FXRATE_SPREAD = "fxrate_spread";
    String FXRATE_DOWNLOAD_MODE = "fxrate_download_mode";

    String FXRATE_DOWNLOAD_MODE_MANUAL = "manual";
    /**
     * Default for FXRATE_SPREAD, kept as a String like the multiplier default above.
     */
    String FXRATE_SPREAD_DEFAULT = "2";
    String DATA_SYNC = "data_sync_b";
    // not a pref but fixed keys used by prefs
    String DATASYNC_LAST_MODIFIED = "xx__LastModified_";
}
