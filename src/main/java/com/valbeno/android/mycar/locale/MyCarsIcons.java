/*
 * Maps the current theme state, read through MyCarsTheme, to drawable resource ids for action
 * icons, and reads colour attributes from a context's theme. Most icon getters choose between two
 * drawables on MyCarsTheme.isLight(). Those taking an IconTypeE first check for SCREEN together
 * with isLightDarkActionBar, and in that case return the same drawable the light branch gives.
 * Colour getters pass an attribute to getThemeColor, so their result depends on the theme of the
 * context passed in rather than on MyCarsTheme.
 */
package com.valbeno.android.mycar.locale;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.valbeno.android.mycar.activity.R;

/**
 * Every member is static and each icon is chosen again on every call, so a theme change is picked
 * up without resetting anything here.
 */
public class MyCarsIcons {

    //--------------------------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------------------------

    public static int getIconAdd() {
        return (MyCarsTheme.isLight()
                ? R.drawable.ic_action_add_holo_dark
                : R.drawable.ic_action_add_holo_light);
    }

    public static int getIconAddRefuel(final IconTypeE type) {

        // For SCREEN, when isLightDarkActionBar is true this returns the holo_light drawable even
        // if isLight is false; ACTION_BAR and CHART skip this check and go straight to the isLight
        // choice.
        if (IconTypeE.SCREEN == type && MyCarsTheme.isLightDarkActionBar())
            return R.drawable.ic_action_maps_local_gas_station_holo_light;

        return (MyCarsTheme.isLight()
                ? R.drawable.ic_action_maps_local_gas_station_holo_light
                : R.drawable.ic_action_maps_local_gas_station_holo_dark);
    }

    /**
     * The application icons are fixed ids that do not depend on the theme.
     */
    public static int getIconApplication() {
        return R.drawable.mycars_v3;
    }

    public static int getIconApplicationV2() {
        return R.drawable.mycars_icon;
    }

    /**
     * Colour getters return a resolved colour value, not a resource id, so it can be applied
     * directly to a view or drawable.
     */
    public static int getIconBlueColor(final Context ctx) {
        return getThemeColor(R.attr.iconBlueColor, ctx);
    }

    public static int getIconCancel() {
        return (MyCarsTheme.isLight()
                ? R.drawable.ic_action_cancel_red_dark
                : R.drawable.ic_action_cancel_red_light);
    }

    /**
     * Same SCREEN override as getIconAddRefuel: under a light theme with a dark action bar the
     * _dark clock is returned, which is also the light-theme choice.
     */
    public static int getIconClock(final IconTypeE type) {
        if (IconTypeE.SCREEN == type && MyCarsTheme.isLightDarkActionBar())
            return R.drawable.ic_action_clock_dark;

        return (MyCarsTheme.isLight()
                ? R.drawable.ic_action_clock_dark
                : R.drawable.ic_action_clock_light);
    }

    public static int getIconCreditCard(final IconTypeE type) {
        if (IconTypeE.SCREEN == type && MyCarsTheme.isLightDarkActionBar())
            return R.drawable.ic_action_creditcard_blue_dark;

        return (MyCarsTheme.isLight()
                ? R.drawable.ic_action_creditcard_blue_dark
                : R.drawable.ic_action_creditcard_blue_light);
    }

    public static int getIconCreditCardWithCLock(final IconTypeE type) {
        if (IconTypeE.SCREEN == type && MyCarsTheme.isLightDarkActionBar())
            return R.drawable.ic_action_creditcard_clock_blue_dark;

        return (MyCarsTheme.isLight()
                ? R.drawable.ic_action_creditcard_clock_blue_dark
                : R.drawable.ic_action_creditcard_clock_blue_light);
    }

    public static int getIconDeepPurpleColor(final Context ctx) {
        return getThemeColor(R.attr.iconDeepPurpleColor, ctx);
    }

    public static int getIconExit(final IconTypeE type) {
        if (IconTypeE.SCREEN == type && MyCarsTheme.isLightDarkActionBar())
            return R.drawable.ic_action_exit_dark;

        return (MyCarsTheme.isLight()
                ? R.drawable.ic_action_exit_dark
                : R.drawable.ic_action_exit_light);
    }

    public static int getIconFilter() {
        return (MyCarsTheme.isLight()
                ? R.drawable.ic_filter_list_black_24dp
                : R.drawable.ic_filter_list_white_24dp);
    }

    public static int getIconGlobe(final IconTypeE type) {
        if (IconTypeE.SCREEN == type && MyCarsTheme.isLightDarkActionBar())
            return R.drawable.ic_action_globe_yellow_dark;

        return (MyCarsTheme.isLight()
                ? R.drawable.ic_action_globe_yellow_dark
                : R.drawable.ic_action_globe_yellow_light);
    }

    public static int getIconGreenColor(final Context ctx) {
        return getThemeColor(R.attr.iconGreenColor, ctx);
    }

    public static int getIconGreyColor(final Context ctx) {
        return getThemeColor(R.attr.iconGreyColor, ctx);
    }

    public static int getIconImport(final IconTypeE type) {
        if (IconTypeE.SCREEN == type && MyCarsTheme.isLightDarkActionBar())
            return R.drawable.ic_action_import_dark;

        return (MyCarsTheme.isLight()
                ? R.drawable.ic_action_import_dark
                : R.drawable.ic_action_import_light);
    }

    public static int getIconNewPicture() {
        return (MyCarsTheme.isLight()
                ? R.drawable.ic_action_picture_holo_light
                : R.drawable.ic_action_picture_holo_dark);
    }

    public static int getIconNextItem(final boolean allowNull) {
        return (MyCarsTheme.isLight()
                ? R.drawable.ic_action_arrow_right_black
                : R.drawable.ic_action_arrow_right_white);
    }

    public static int getIconNote(final IconTypeE type) {
        if (IconTypeE.SCREEN == type && MyCarsTheme.isLightDarkActionBar())
            return R.drawable.ic_action_tag_purple_dark;

        return (MyCarsTheme.isLight()
                ? R.drawable.ic_action_tag_purple_dark
                : R.drawable.ic_action_tag_purple_light);
    }

    public static int getIconOrangeColor(final Context ctx) {
        return getThemeColor(R.attr.iconOrangeColor, ctx);
    }

    public static int getIconPreviousItem(final boolean allowNull) {
        return (MyCarsTheme.isLight()
                ? R.drawable.ic_action_arrow_left_black
                : R.drawable.ic_action_arrow_left_white);
    }

    public static int getIconRecycleBin() {
        return (MyCarsTheme.isLight()
                ? R.drawable.ic_action_trash_holo_light
                : R.drawable.ic_action_trash_holo_dark);
    }

    public static int getIconSave() {
        return (MyCarsTheme.isLight()
                ? R.drawable.ic_action_tick_green_dark
                : R.drawable.ic_action_tick_green_light);
    }

    /**
     * The dark camera is chosen only when the theme is not light and not both matchScreen and
     * isScreenLight hold; for example, matchScreen true with a light screen and a dark theme gives
     * holo_light, while matchScreen false with a dark theme gives holo_dark. The & operator does
     * not short-circuit, so isScreenLight is called even when matchScreen is false.
     */
    public static int getIconTakePicture(final boolean matchScreen) {
        return (!(matchScreen & MyCarsTheme.isScreenLight())
                && !MyCarsTheme.isLight()
                ? R.drawable.ic_action_camera_holo_dark
                : R.drawable.ic_action_camera_holo_light);
    }

    //--------------------------------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------------------------------

    private static int getThemeColor(final int attribute, final Context ctx) {

        // Lookup the right resource from the current theme
        final TypedValue typedValue = new TypedValue();
        // The theme of the given context is used, so two contexts with different themes can give
        // different colours for the same attribute.
        final Resources.Theme theme = ctx.getTheme();
        // With resolveRefs true, references are followed down to the final value; the boolean
        // result is not checked, so data is returned as the lookup left it.
        theme.resolveAttribute(attribute, typedValue, true);
        return typedValue.data;
    }

    //--------------------------------------------------------------------------------------------
    // Inner Classes
    //--------------------------------------------------------------------------------------------

    public enum IconTypeE {
        /**
         * Within this class only SCREEN changes a result; ACTION_BAR and CHART take the plain
         * isLight choice.
         */
        ACTION_BAR,
        SCREEN,
        CHART
    }
}
