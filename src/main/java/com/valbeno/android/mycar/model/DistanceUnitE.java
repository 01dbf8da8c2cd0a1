package com.valbeno.android.mycar.model;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.mycar.preferences.RateCostUnit;

/**
 * This enum represent the possible values for a distance unit, i.e. 'kilometers' or 'miles'.
 */
public enum DistanceUnitE {

  /**
   * DEFAULT has no rate cost unit of its own. getRateCostUnit falls back to the global preference,
   * and getTextId shows the text of the preferred distance unit.
   */
  DEFAULT             (0, R.string.distance_unit_default, null          ),
  KMS                 (1, R.string.prefs_distance_unit_kms, RateCostUnit.PER_KM  ),
  MILES               (2, R.string.prefs_distance_unit_miles, RateCostUnit.PER_MILE ),
  /**
   * HOURS is the only constant built with the four-argument constructor, so it is the only one
   * whose isTimeUnit is true.
   */
  HOURS               (3, R.string.prefs_distance_unit_hours, RateCostUnit.PER_KM,  true );

  // the integer value representing the enum
  private final int value;

  // the string resource used in proper lists in UI
  private final int textId;

  // the rate cost unit associated to the distance  unit
  // i.e. 'PER_KM' rate cost for distance unit per kilometer
 	private RateCostUnit rateCostUnit;

  // true if the unit is used for time/hours (ie 5 l/h)
  private final boolean isTimeUnit;


  /**
   * Constructor for 'Distance Unit' POJO.
   * Constructor is private so only the class itself can create objects
   * @param theValue the value for the enum
   * @param theTextId the text id associated to the enum
   * @param theRateCostUnit the rate cost unit associated to this distance unit
   */
  DistanceUnitE(final int theValue,
      final int theTextId,
      final RateCostUnit theRateCostUnit){
    this.value = theValue;
    this.textId = theTextId;
    this.rateCostUnit = theRateCostUnit;
    this.isTimeUnit=false;
  }
  /**
   * Constructor for 'Distance Unit' POJO.
   * Constructor is private so only the class itself can create objects
   * @param theValue the value for the enum
   * @param theTextId the text id associated to the enum
   * @param theRateCostUnit the rate cost unit associated to this distance unit
   * @param isTime is the unit a time representation of hours (ie 5 l/h)
   */
  DistanceUnitE(final int theValue,
                final int theTextId,
                final RateCostUnit theRateCostUnit,
                final boolean isTime){
    this.value = theValue;
    this.textId = theTextId;
    this.rateCostUnit = theRateCostUnit;
    this.isTimeUnit=isTime;
  }

  /**
   * Provide the sql ids to apply when performing a filter to display
   * only the 'hours' time unit.
   *
   * @return SQL 'IN' values.
   */
  public static String getSqlInDistanceUnits() {
    // Returns a single id, e.g. "3", ready to place inside an SQL IN list. Only HOURS is included.
    return (HOURS.value + "");
  }


  /**
   * Return the 'enumerated' {@link DistanceUnitE} value
   * associated to the passed string.
   *
   * @param value the string value for the intended {@link DistanceUnitE}
   * @return the 'enumerated' {@link DistanceUnitE} value
   */
  public static DistanceUnitE parseString(final String value){
    // Integer.parseInt throws NumberFormatException on null or non-numeric text. Numbers that
    // parse but are unknown become DEFAULT.
    return valueOf(Integer.parseInt(value));
  }

  /**
   * Return the 'enumerated' {@link DistanceUnitE} value
   * associated to the passed value.
   *
   * @param value the value for the intended {@link DistanceUnitE}
   * @return the 'enumerated' {@link DistanceUnitE} value
   */
  public static DistanceUnitE valueOf(final int value){
    DistanceUnitE returnValue;
    // Each case number must match the value given to its constant, because stored values are read
    // back through here.
    switch (value) {
      case 0:
        returnValue = DEFAULT;
        break;
      case 1:
        returnValue = KMS;
        break;
      case 2:
        returnValue = MILES;
        break;
      case 3:
        returnValue = HOURS;
        break;
      // An unknown stored value falls back to DEFAULT instead of failing.
      default: returnValue = DEFAULT;
    }

    return returnValue;
  }

  /**
   * Return the rate cost unit associated to this distance unit.
   * @return the 'enumerated' (shared preferences holder) {@link RateCostUnit} value
   */
  public RateCostUnit getRateCostUnit(){
    // Only DEFAULT is built with a null rate cost unit, so only DEFAULT reads the shared
    // preferences.
    if(this.rateCostUnit==null){
    //get (global) rate cost unit from shared preferences
      return PreferencesHelper.getInstance().getHolder().getRateCostUnit();
    }else {
      return rateCostUnit;
    }
  }

  /**
   * Return the text id for the distance unit.
   * @return text id for the distance unit.
   */
  public int getTextId() {
    // Value 0 is DEFAULT. Reading the textId field, not getTextId(), means a preference that holds
    // DEFAULT itself returns DEFAULT's own text and never recurses.
    if (value == 0) {
      final PreferencesHolder prefsHolder = PreferencesHelper.getInstance().getHolder();
      return prefsHolder.getDistanceUnit().textId;
    } else {
      return textId;
    }
  }

  /**
   * Return the value for the distance unit.
   * @return value for the distance unit.
   */
  public int getValue() {
    return value;
  }

  /**
   * get the flag indicating that the unit reresent hour instead of length
   */
  public boolean isTimeUnit() {
    return isTimeUnit;
  }
}
