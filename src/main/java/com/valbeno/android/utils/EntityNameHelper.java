/*
 * Maps a backup-file entity tag, one of the tag constants from DatabaseTags, to its localized
 * display label taken from the app's string resources. Any tag that matches no case is returned
 * unchanged.
 */
package com.valbeno.android.utils;

import android.content.Context;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.io.DatabaseTags;

/**
 * Implementing DatabaseTags lets the case labels below name its tag constants without
 * qualification.
 */
public class EntityNameHelper implements DatabaseTags {

    /** @return the localized label of an entity of the backup files (tags of DatabaseTags), else the tag */
    public static String getLocalizedEntityName(Context context, String tag) {
        int id;
        // A switch on a null String throws NullPointerException, so null is switched on as the
        // empty string and then reaches the default branch like any other unknown tag.
        switch (tag == null ? StringUtils.EMPTY : tag) {
            case CAR_TAG_NAME: id = R.string.entity_name_car; break;
            case REFUEL_TAG_NAME: id = R.string.entity_name_refuel; break;
            case BILL_TYPE_TAG_NAME: id = R.string.entity_name_bill_type; break;
            case BILL_TAG_NAME: id = R.string.entity_name_bill; break;
            case RECURRENT_BILL_TAG_NAME: id = R.string.entity_name_recurrent_bill; break;
            case REMINDER_TAG_NAME: id = R.string.entity_name_reminder; break;
            case REMINDER_EVENT_TAG_NAME: id = R.string.entity_name_reminder_event; break;
            case PREFS_TAG_NAME: id = R.string.entity_name_preferences; break;
            case PAYMENT_METHOD_TAG_NAME: id = R.string.entity_name_payment_method; break;
            case FUEL_SUBTYPE_TAG_NAME: id = R.string.entity_name_fuel_subtype; break;
            case SERVICE_CATEGORY_TAG_NAME: id = R.string.entity_name_service_category; break;
            case SERVICE_RECORD_TAG_NAME: id = R.string.entity_name_service_record; break;
            case NOTE_TAG_NAME: id = R.string.entity_name_note; break;
            case TAG_TYPE_NAME: id = R.string.entity_name_tag_type; break;
            case DRIVING_STYLE_TAG_NAME: id = R.string.entity_name_driving_style; break;
            case CLIENT_TYPE_TAG_NAME: id = R.string.entity_name_client; break;
            case TRIP_TYPE_TAG_NAME: id = R.string.entity_name_trip_type; break;
            case ROAD_TYPE_TAG_NAME: id = R.string.entity_name_road_type; break;
            case TRIP_TAG_NAME: id = R.string.entity_name_trip; break;
            case LOCATION_TAG_NAME: id = R.string.entity_name_location; break;
            // The default branch returns the tag as given, so callers still get a label for
            // unknown tags, and a null tag gives null.
            default: return tag;
        }
        // Only reached when a case has set id, so the lookup always uses a known string resource.
        return context.getString(id);
    }
}
