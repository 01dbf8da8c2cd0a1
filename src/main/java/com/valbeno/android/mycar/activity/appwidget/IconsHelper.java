/*
 * Holds the ordered list of launcher icons for the widgets. An icon's position in ICONS is the
 * index that widget preferences store and that gallery positions report, so reordering ICONS
 * changes which image saved widgets show. Index lookups return 0 or false past the end, and
 * getImageIds exposes every image id in list order.
 */
package com.valbeno.android.mycar.activity.appwidget;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.locale.MyCarsIcons;

public class IconsHelper {

    /**
     * In case you want to add a new  icon you must include into the ICONS array
     * the corresponding
     * @see Icon
     */
    public static enum Icon {
        /**
         * The first two images come from MyCarsIcons instead of fixed drawables. includesTitle
         * marks images that already carry the app name.
         */
        MYCARS_V3(MyCarsIcons.getIconApplication(),false),
        MYCARS_V2(MyCarsIcons.getIconApplicationV2(),false),

        MYCARS_ORIGINAL(R.drawable.mycars_original_icon,false),
        MYCARS_BIKE_GREY(R.drawable.mycars_bike_grey, true),
        MYCARS_BIKE_ORANGE(R.drawable.mycars_bike_orange, true),
        MYCARS_CAR_GREY(R.drawable.mycars_car_grey, true),
        MYCARS_CAR_ORANGE(R.drawable.mycars_car_orange, true);

        Icon(int imageId, boolean includesTitle){
            this.includesTitle = includesTitle;
            this.imageId = imageId;
        }

        boolean includesTitle;
        int imageId;
    }

    /**
     * Array order defines the stored icon index, independent of the enum's declaration order.
     */
    private static final Icon[] ICONS = new Icon[]{
            Icon.MYCARS_V3,
            Icon.MYCARS_V2,
            Icon.MYCARS_ORIGINAL,
            Icon.MYCARS_BIKE_GREY,
            Icon.MYCARS_BIKE_ORANGE,
            Icon.MYCARS_CAR_GREY,
            Icon.MYCARS_CAR_ORANGE
    };


    public static int getIconImage(int iconIndex) {
        int result = 0;
        // Index 7 or higher on this seven-entry list yields resource id 0.
        if(iconIndex <= ICONS.length -1 ) {
            result = ICONS[iconIndex].imageId;
        }
        return result;
    }

    public static boolean isIconWithTitle(int iconIndex) {
        boolean result = false;
        if(iconIndex <= ICONS.length -1 ) {
            result = ICONS[iconIndex].includesTitle;
        }
        return result;
    }

    public static int getCount() {
        return ICONS.length;
    }

    /**
     * Boxes the ids in ICONS order for adapters that need an object array.
     */
    public static Integer[] getImageIds() {
        Integer[] integerIds =  new Integer[ICONS.length];
        for (int i = 0; i < ICONS.length; i++) {
            integerIds[i] = ICONS[i].imageId;
        }
        return integerIds;
    }


}
