/*
 * Keeps the app theme and the chart theme as static state: a theme name and a text-size code read
 * from the default shared preferences, and the style resource id each pair resolves to. init
 * stores the context, then loads the text size, then both theme names (rewriting the older "dark"
 * and "light" values), and only then resolves them, because resolveTheme reads mTextSize. The
 * setters change a name or the size and resolve again; an id that differs from the cached one is
 * written back with commit, so init must have run first to set the context those writes use.
 * getTheme and getChartsTheme return the cached ids without resolving again.
 */
package com.valbeno.android.mycar.locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.preferences.PrefsConstants;

/**
 * Every member is static, so all callers in the process share one theme selection.
 */
public class MyCarsAbstractTheme implements PrefsConstants {

    /**
     * Same style id as DEFAULT_THEME.
     */
    public static final int PREFS_THEME = R.style.MyCarTheme_material_indigo;

    private final static int DEFAULT_THEME = R.style.MyCarTheme_material_indigo;
    /**
     * Stays null until init runs, and both update methods use it to open preferences.
     */
    protected static Context mAppContext;
    /**
     * The cached ids start at DEFAULT_THEME, so an update that resolves to the default id finds no
     * change and writes nothing to preferences.
     */
    protected static int mAppThemeStyle = DEFAULT_THEME;
    protected static int mChartThemeStyle = DEFAULT_THEME;
    /**
     * Theme names as stored under "applicationTheme" and "chartsTheme"; resolveTheme turns them
     * into style ids.
     */
    private static String mAppTheme = "material.indigo";
    private static String mChartTheme = "material.indigo";
    /**
     * resolveTheme knows the codes "L", "XL" and "XXL"; any other code picks the base style of a
     * theme.
     */
    private static String mTextSize = "L";

    //--------------------------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------------------------

    public static int getChartsTheme() {
        // Zero is not a valid resource id, so it is replaced by DEFAULT_THEME and cached.
        if (0 == mChartThemeStyle)
            mChartThemeStyle = DEFAULT_THEME;
        return mChartThemeStyle;
    }

    public static int getTheme() {
        if (0 == mAppThemeStyle)
            mAppThemeStyle = DEFAULT_THEME;
        return mAppThemeStyle;
    }

    public static void init(final Context context) {
        mAppContext = context;

        // Text size is loaded first because resolving either theme picks the size variant from
        // mTextSize.
        initTextSize();
        initAppTheme();
        initChartTheme();
        // Resolving comes after both names are loaded; a result equal to the cached id causes no
        // preference write.
        updateAppThemeStyle();
        updateChartThemeStyle();
    }

    //--------------------------------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------------------------------

    private static void initAppTheme() {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);

        boolean savePrefs = false;
        // contains is checked first, so the null default of getString is not reached for a missing
        // key.
        if (prefs.contains("applicationTheme")) {
            mAppTheme = prefs.getString("applicationTheme", null);

            // If stored theme is "dark" change it to holo
            if ("dark".equals(mAppTheme)) {
                // The older stored values are mapped to holo names and flagged, so the new name
                // replaces them in preferences.
                mAppTheme = "holo";
                savePrefs = true;
            }
            // If stored theme is "light" change it to holo.light
            else if ("light".equals(mAppTheme)) {
                mAppTheme = "holo.light";
                savePrefs = true;
            }
        }
        else {
            // On a first run the default name is stored, so later reads find the key.
            mAppTheme = "material.indigo";
            savePrefs = true;
        }

        if (savePrefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("applicationTheme", mAppTheme);
            // apply writes in the background, unlike the commit used by the update methods.
            editor.apply();
        }
    }

    /**
     * Same migration and defaulting as initAppTheme, applied to the "chartsTheme" key.
     */
    private static void initChartTheme() {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        boolean savePrefs = false;

        if (prefs.contains("chartsTheme")) {
            mChartTheme = prefs.getString("chartsTheme", null);

            // If stored theme is "dark" change it to holo
            if ("dark".equals(mChartTheme)) {
                mChartTheme = "holo";
                savePrefs = true;
            }
            else if ("light".equals(mChartTheme)) {
                mChartTheme = "holo.light";
                savePrefs = true;
            }
        }
        else {
            mChartTheme = "material.indigo";
            savePrefs = true;
        }

        if (savePrefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("chartsTheme", mChartTheme);
            editor.apply();
        }
    }

    private static void initTextSize() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);

        // Check if text-size is already set, if so use the set value
        if (prefs.contains("textSize")) {
            // A stored size is used as it is, even a code resolveTheme does not know, which then
            // maps every theme to its base style.
            mTextSize = prefs.getString("textSize", "L");
            return;
        }

        // If text-size is not set, fall back to the default size
        String textZoom = prefs.getString("textSize", "L");

        // Store the text size in the SharedPreferences
        SharedPreferences.Editor editor = prefs.edit();

        // The key is absent here, so getString returned "L" and "L" is stored, while mTextSize
        // keeps its current value.
        editor.putString("textSize", textZoom);

        editor.apply();
    }

    /**
     * Picks a style for a theme name and the current text size: "holo" with "XXL" gives
     * MyCarTheme_holo_XXL, "holo" with "M" gives MyCarTheme_holo, and an unknown name gives
     * DEFAULT_THEME whatever the size.
     */
    private static int resolveTheme(final String theme) {

        int themeId;
        // A switch on a String calls hashCode on it, so theme must not be null.
        switch (theme) {
            case "holo":
                if ("L".equals(mTextSize)) themeId = R.style.MyCarTheme_holo;
                else if ("XL".equals(mTextSize)) themeId = R.style.MyCarTheme_holo_XL;
                else if ("XXL".equals(mTextSize)) themeId = R.style.MyCarTheme_holo_XXL;
                else themeId = R.style.MyCarTheme_holo;
                break;

            case "holo.light":
                if ("L".equals(mTextSize)) themeId = R.style.MyCarTheme_holo_light;
                else if ("XL".equals(mTextSize)) themeId = R.style.MyCarTheme_holo_light_XL;
                else if ("XXL".equals(mTextSize)) themeId = R.style.MyCarTheme_holo_light_XXL;
                else themeId = R.style.MyCarTheme_holo_light;
                break;

            case "holo.light.darkBar":
                if ("L".equals(mTextSize)) themeId = R.style.MyCarTheme_holo_light_dark_actionbar;
                else if ("XL".equals(mTextSize)) themeId = R.style.MyCarTheme_holo_light_dark_actionbar_XL;
                else if ("XXL".equals(mTextSize)) themeId = R.style.MyCarTheme_holo_light_dark_actionbar_XXL;
                else themeId = R.style.MyCarTheme_holo_light_dark_actionbar;
                break;

            // The four plain material colour themes have one style for every size, so each size
            // check gives the same id.
            case "material.green":
                if ("L".equals(mTextSize)) themeId = R.style.MyCarTheme_material_green;
                else if ("XL".equals(mTextSize)) themeId = R.style.MyCarTheme_material_green;
                else themeId = R.style.MyCarTheme_material_green;
                break;

            case "material.light_green":
                if ("L".equals(mTextSize)) themeId = R.style.MyCarTheme_material_lightGreen;
                else if ("XL".equals(mTextSize)) themeId = R.style.MyCarTheme_material_lightGreen;
                else themeId = R.style.MyCarTheme_material_lightGreen;
                break;

            case "material.brown":
                if ("L".equals(mTextSize)) themeId = R.style.MyCarTheme_material_brown;
                else if ("XL".equals(mTextSize)) themeId = R.style.MyCarTheme_material_brown;
                else themeId = R.style.MyCarTheme_material_brown;
                break;

            case "material.blue":
                if ("L".equals(mTextSize)) themeId = R.style.MyCarTheme_material_blue;
                else if ("XL".equals(mTextSize)) themeId = R.style.MyCarTheme_material_blue;
                else themeId = R.style.MyCarTheme_material_blue;
                break;

            case "material.indigoShadow":
                if ("L".equals(mTextSize)) themeId = R.style.MyCarTheme_material_indigoShadow;
                else if ("XL".equals(mTextSize)) themeId = R.style.MyCarTheme_material_indigoShadow_XL;
                else if ("XXL".equals(mTextSize)) themeId = R.style.MyCarTheme_material_indigoShadow_XXL;
                else themeId = R.style.MyCarTheme_material_indigoShadow;
                break;

            case "material.brownShadow":
                if ("L".equals(mTextSize)) themeId = R.style.MyCarTheme_material_brownShadow;
                else if ("XL".equals(mTextSize)) themeId = R.style.MyCarTheme_material_brownShadow_XL;
                else if ("XXL".equals(mTextSize)) themeId = R.style.MyCarTheme_material_brownShadow_XXL;
                else themeId = R.style.MyCarTheme_material_brownShadow;
                break;

            case "material.blueShadow":
                if ("L".equals(mTextSize)) themeId = R.style.MyCarTheme_material_blueShadow;
                else if ("XL".equals(mTextSize)) themeId = R.style.MyCarTheme_material_blueShadow_XL;
                else if ("XXL".equals(mTextSize)) themeId = R.style.MyCarTheme_material_blueShadow_XXL;
                else themeId = R.style.MyCarTheme_material_blueShadow;
                break;

            case "material.lightGreenShadow":
                if ("L".equals(mTextSize)) themeId = R.style.MyCarTheme_material_lightGreenShadow;
                else if ("XL".equals(mTextSize)) themeId = R.style.MyCarTheme_material_lightGreenShadow_XL;
                else if ("XXL".equals(mTextSize)) themeId = R.style.MyCarTheme_material_lightGreenShadow_XXL;
                else themeId = R.style.MyCarTheme_material_lightGreenShadow;
                break;

            case "material.greenShadow":
                if ("L".equals(mTextSize)) themeId = R.style.MyCarTheme_material_GreenShadow;
                else if ("XL".equals(mTextSize)) themeId = R.style.MyCarTheme_material_GreenShadow_XL;
                else if ("XXL".equals(mTextSize)) themeId = R.style.MyCarTheme_material_GreenShadow_XXL;
                else themeId = R.style.MyCarTheme_material_GreenShadow;
                break;

            // For indigo any size other than L, XL or XXL falls back to DEFAULT_THEME, which is
            // the same style as the L case.
            case "material.indigo":
                if ("L".equals(mTextSize)) themeId = R.style.MyCarTheme_material_indigo;
                else if ("XL".equals(mTextSize)) themeId = R.style.MyCarTheme_material_indigo_XL;
                else if ("XXL".equals(mTextSize)) themeId = R.style.MyCarTheme_material_indigo_XXL;
                else themeId = DEFAULT_THEME;
                break;

            default:
                themeId = DEFAULT_THEME;
                break;

        }

        return themeId;
    }

    //--------------------------------------------------------------------------------------------
    // Modifiers
    //--------------------------------------------------------------------------------------------

    public static void setAppTheme(final String theme) {
        // The name is not checked; an unknown name resolves to DEFAULT_THEME, and the name is
        // stored only if the resolved id differs from the cached one.
        mAppTheme = theme;
        updateAppThemeStyle();
    }

    public static void setChartTheme(final String theme) {
        mChartTheme = theme;
        updateChartThemeStyle();
    }

    /**
     * Resets the size and both names in memory; the text size is not written to preferences here,
     * only a theme name whose resolved id changes.
     */
    public static void setDefaultThemeSettings() {
        mTextSize = "L";
        mAppTheme = "material.indigo";
        mChartTheme = "material.indigo";

        updateAppThemeStyle();
        updateChartThemeStyle();
    }

    /**
     * The size is kept in memory only; both themes are resolved again, so moving from "L" to "XL"
     * switches material.indigo to its XL style and stores the unchanged theme name.
     */
    public static void setTextSize(final String size) {
        mTextSize = size;
        updateAppThemeStyle();
        updateChartThemeStyle();
    }

    private static void updateAppThemeStyle() {
        int themeId = resolveTheme(mAppTheme);

        // Writes only when the id changes; for example, a size change under material.green
        // resolves to the same id and writes nothing.
        if (themeId != mAppThemeStyle) {
            mAppThemeStyle = themeId;

            // Store theme in the preferences, enforcing commit
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("applicationTheme", mAppTheme);
            // commit writes synchronously, so the name is stored by the time this method returns.
            editor.commit();
        }
    }

    /**
     * Mirror of updateAppThemeStyle for the chart theme and the "chartsTheme" key.
     */
    private static void updateChartThemeStyle() {
        int themeId = resolveTheme(mChartTheme);

        if (themeId != mChartThemeStyle) {
            mChartThemeStyle = themeId;

            // Store theme in the preferences, enforcing commit
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("chartsTheme", mChartTheme);
            editor.commit();
        }
    }
}
