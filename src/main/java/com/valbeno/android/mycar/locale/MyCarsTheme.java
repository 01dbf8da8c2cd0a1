/*
 * Supplies chart colours, text colours and text sizes for the app's themes by comparing theme
 * style ids from the parent class with the holo style resources. Most getters test the style from
 * getChartsTheme() through isMainLight; getPositiveColor tests getTheme() instead, and the is*
 * predicates read mAppThemeStyle directly. Any style id outside the nine holo light, holo dark and
 * holo light dark action bar styles counts as material light, so isMainLight and the getters that
 * use it take their light branch.
 */
package com.valbeno.android.mycar.locale;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.valbeno.android.mycar.activity.R;

public class MyCarsTheme extends MyCarsAbstractTheme {

    /**
     * Light charts get dark grey axes and the three holo dark styles get light grey; any other
     * style falls back to dark grey.
     */
    public static int getGraphAxisColor() {
        int appThemeStyle = getChartsTheme();

        if (isMainLight(appThemeStyle)) {
            return Color.DKGRAY;
        } else if (R.style.MyCarTheme_holo == appThemeStyle || R.style.MyCarTheme_holo_XL == appThemeStyle || R.style.MyCarTheme_holo_XXL == appThemeStyle) {
            return Color.LTGRAY;
        }

        return Color.DKGRAY;
    }

    public static int getGraphLegendColor() {
        boolean isLight = isMainLight(getChartsTheme());

        if (isLight) {
            return Color.DKGRAY;
        }

        return Color.LTGRAY;
    }

    /**
     * Indexes 0 to 6 pick distinct series colours, and larger or negative indexes take the default
     * branch. In the light palette that default repeats index 0, so with eight series the first
     * and eighth lines are both blue.
     */
    public static int getGraphLineColor(int index) {
        boolean isLight = isMainLight(getChartsTheme());

        int color;

        if (isLight) {
            switch (index) {
                case 0 -> color = mAppContext.getResources().getColor(R.color.blue);
                case 1 -> color = mAppContext.getResources().getColor(R.color.solid_red);
                case 2 -> color = mAppContext.getResources().getColor(R.color.green_positive);
                case 3 -> color = mAppContext.getResources().getColor(R.color.cyan);
                case 4 -> color = mAppContext.getResources().getColor(R.color.black);
                case 5 -> color = mAppContext.getResources().getColor(R.color.orange);
                case 6 -> color = mAppContext.getResources().getColor(R.color.solid_yellow);
                default -> color = mAppContext.getResources().getColor(R.color.blue);
            }
        } else {
            switch (index) {
                case 0 -> color = mAppContext.getResources().getColor(R.color.light_green_new);
                case 1 -> color = mAppContext.getResources().getColor(R.color.white);
                case 2 -> color = mAppContext.getResources().getColor(R.color.solid_red);
                case 3 -> color = mAppContext.getResources().getColor(R.color.cyan);
                case 4 -> color = mAppContext.getResources().getColor(R.color.blue);
                case 5 -> color = mAppContext.getResources().getColor(R.color.orange);
                case 6 -> color = mAppContext.getResources().getColor(R.color.solid_yellow);
                default -> color = mAppContext.getResources().getColor(R.color.orange_pastel);
            }
        }

        return color;
    }

    public static int getGraphLineDefaultColor() {
        return getGraphLineColor(0);
    }

    public static int getMediumTextSize(Context context) {
        return getTextSize(context, R.attr.text_size_medium);
    }

    public static int getNegativeColor() {
        return Color.RED;
    }

    /**
     * Follows the same scheme as the line colours, but the light palette has fifteen entries (0 to
     * 14) while the dark one has seven before falling back to orange pastel. A dark pie with nine
     * slices therefore shows slices 7 and 8 in the same colour.
     */
    public static int getPieChartColor(int index) {
        boolean isLight = isMainLight(getChartsTheme());

        int color;

        if (isLight) {
            switch (index) {
                case 0 -> color = mAppContext.getResources().getColor(R.color.blue);
                case 1 -> color = mAppContext.getResources().getColor(R.color.solid_red);
                case 2 -> color = mAppContext.getResources().getColor(R.color.green_positive);
                case 3 -> color = mAppContext.getResources().getColor(R.color.cyan);
                case 4 -> color = mAppContext.getResources().getColor(R.color.black);
                case 5 -> color = mAppContext.getResources().getColor(R.color.orange);
                case 6 -> color = mAppContext.getResources().getColor(R.color.deep_purple_500);
                case 7 -> color = mAppContext.getResources().getColor(R.color.light_green_new);
                case 8 -> color = mAppContext.getResources().getColor(R.color.stats_separator);
                case 9 -> color = mAppContext.getResources().getColor(R.color.indigo_500);
                case 10 -> color = mAppContext.getResources().getColor(R.color.hot_pink);
                case 11 -> color = mAppContext.getResources().getColor(R.color.dark_gray);
                case 12 -> color = mAppContext.getResources().getColor(R.color.pie_4);
                case 13 -> color = mAppContext.getResources().getColor(R.color.my_blue);
                case 14 -> color = mAppContext.getResources().getColor(R.color.solid_yellow);
                default -> color = mAppContext.getResources().getColor(R.color.blue);
            }
        } else {
            switch (index) {
                case 0 -> color = mAppContext.getResources().getColor(R.color.solid_red);
                case 1 -> color = mAppContext.getResources().getColor(R.color.white);
                case 2 -> color = mAppContext.getResources().getColor(R.color.green_positive);
                case 3 -> color = mAppContext.getResources().getColor(R.color.cyan);
                case 4 -> color = mAppContext.getResources().getColor(R.color.blue);
                case 5 -> color = mAppContext.getResources().getColor(R.color.orange);
                case 6 -> color = mAppContext.getResources().getColor(R.color.solid_yellow);
                default -> color = mAppContext.getResources().getColor(R.color.orange_pastel);
            }
        }

        return color;
    }

    public static int getPositiveColor() {
        // Unlike the chart getters, this reads getTheme() rather than getChartsTheme(), so its
        // choice may differ from theirs when the two styles differ.
        int appThemeStyle = getTheme();

        int color;

        if (isMainLight(appThemeStyle)) {
            color = mAppContext.getResources().getColor(R.color.green_positive);
        } else {
            // Dark themes use the plain platform green instead of the resource colour.
            color = Color.GREEN;
        }

        return color;
    }

    public static int getSmallTextSize(Context context) {
        return getTextSize(context, R.attr.text_size_small);
    }

    /**
     * Resolves a text size attribute against the charts theme style. If that style does not define
     * the attribute, getDimensionPixelSize returns the fallback of 14, which is taken as pixels
     * and is not scaled.
     */
    private static int getTextSize(Context context, int size) {
        int[] attrs = new int[]{size};
        int defaultTextSize = 14;

        TypedArray ta = context.obtainStyledAttributes(getChartsTheme(), attrs);
        int textSize = ta.getDimensionPixelSize(0, defaultTextSize);
        // The TypedArray must be recycled once read and must not be used afterwards.
        ta.recycle();

        return textSize;
    }

    /**
     * getColor(int) without a theme is deprecated on newer platform levels, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public static int getThemeBackgroundColor() {
        int themeBackgroundColor = 0;
        int appThemeStyle = getChartsTheme();

        if (isMainLight(appThemeStyle)) {
            themeBackgroundColor = mAppContext.getResources().getColor(
                    R.color.abs__background_holo_light);
        } else {
            themeBackgroundColor = mAppContext.getResources().getColor(
                    R.color.abs__background_holo_dark);
        }

        return themeBackgroundColor;
    }

    public static int getWarningHighColor() {
        return Color.RED;
    }

    public static int getWarningLowColor() {
        return mAppContext.getResources().getColor(R.color.orange);
    }

    /**
     * Compares against mAppThemeStyle, not the charts theme, so it ignores the argument passed to
     * isMainLight.
     */
    public static boolean isHoloLight() {
        return R.style.MyCarTheme_holo_light == mAppThemeStyle
                || R.style.MyCarTheme_holo_light_XL == mAppThemeStyle
                || R.style.MyCarTheme_holo_light_XXL == mAppThemeStyle;
    }

    public static boolean isLight() {
        return isHoloLight();
    }

    public static boolean isLightDarkActionBar() {
        return R.style.MyCarTheme_holo_light_dark_actionbar == mAppThemeStyle
                || R.style.MyCarTheme_holo_light_dark_actionbar_XL == mAppThemeStyle
                || R.style.MyCarTheme_holo_light_dark_actionbar_XXL == mAppThemeStyle
                || isMaterialLight();
    }

    /**
     * Only the three dark action bar comparisons use themeStyle, because isLight() and
     * isMaterialLight() both read mAppThemeStyle. For example, a holo light app style makes every
     * chart getter choose its light colours, whatever style the charts use.
     */
    private static boolean isMainLight(int themeStyle) {
        boolean result = isLight() || R.style.MyCarTheme_holo_light_dark_actionbar == themeStyle
                || R.style.MyCarTheme_holo_light_dark_actionbar_XL == themeStyle
                || R.style.MyCarTheme_holo_light_dark_actionbar_XXL == themeStyle
                || isMaterialLight();

        return result;
    }

    /**
     * True for every style id that is not one of the nine holo styles listed, so a newly added
     * theme style is treated as material light with no change here.
     */
    public static boolean isMaterialLight() {
        return (R.style.MyCarTheme_holo_light != mAppThemeStyle
                && R.style.MyCarTheme_holo_light_XL != mAppThemeStyle
                && R.style.MyCarTheme_holo_light_XXL != mAppThemeStyle
                && R.style.MyCarTheme_holo != mAppThemeStyle
                && R.style.MyCarTheme_holo_XL != mAppThemeStyle
                && R.style.MyCarTheme_holo_XXL != mAppThemeStyle
                && R.style.MyCarTheme_holo_light_dark_actionbar != mAppThemeStyle
                && R.style.MyCarTheme_holo_light_dark_actionbar_XL != mAppThemeStyle && R.style.MyCarTheme_holo_light_dark_actionbar_XXL != mAppThemeStyle);
    }

    /**
     * isLightDarkActionBar already includes isMaterialLight. The result is false only for the
     * three holo dark styles.
     */
    public static boolean isScreenLight() {
        return isHoloLight() || isMaterialLight() || isLightDarkActionBar();
    }
}
