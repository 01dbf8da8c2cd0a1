package com.valbeno.android.mycar.model;

import android.os.Parcelable;

import java.util.Map;

/**
 * Native representation of a geographic location used to store odometer related and fuel/cost record related locations.
 */
public interface Location extends Parcelable {
 /**
  * Because Location extends Parcelable, every implementation must also provide writeToParcel and
  * describeContents.
  */
 long getId();

 boolean isValid();

 double getLatitude();

 double getLongitude();

 double getAltitude();

 String getCountry();

 String getLocality();

 String getStreet();

 String getName();

 double getAccuracy();

 Map<String, Object> toMap();

}
