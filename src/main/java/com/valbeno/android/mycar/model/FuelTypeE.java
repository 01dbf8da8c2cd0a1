package com.valbeno.android.mycar.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.mycar.preferences.FuelConsumptionUnit;
import com.valbeno.android.mycar.preferences.FuelPriceUnit;

/**
 * This enum represent the possible values for a fuel/energy type, i.e. 'Petrol', 'Electricity' etc.
 */
public enum FuelTypeE implements Parcelable {

  /**
   * Two numbering schemes exist: value starts at -1 for NONE, and valueForFuelSubType is value +
   * 1. For example, DIESEL has value 3 and subtype value 4. NONE has no default codes array, and
   * its short text also serves as its price text.
   */
  NONE(-1, 0, R.string.enum_none),

  PETROL(
    0,
    1,
    R.string.fuel_petrol_short,
    R.string.fuel_petrol,
    R.array.default_fuel_subtype_petrol,
    R.string.petrol_price,
    R.string.quantity_gas),

  /**
   * The five-argument constructor reuses the short text as the full text and leaves
   * fuelQuantityTextId at 0.
   */
  GPL(1, 2, R.string.fuel_gpl,  R.array.default_fuel_subtype_gpl, R.string.gpl_price),

  CNG(2, 3, R.string.fuel_cng,  R.array.default_fuel_subtype_cng, R.string.cng_price),

  DIESEL(3, 4, R.string.fuel_diesel,  R.array.default_fuel_subtype_diesel, R.string.diesel_price),

  FLEX(4, 5, R.string.fuel_flex, R.array.default_fuel_subtype_flexfuel, R.string.flexfuel_price),

  ETHANOL(
    5,
    6,
    R.string.fuel_ethanol,
    R.string.fuel_ethanol,
    R.array.default_fuel_subtype_ethanol,
    R.string.ethanol_price,
    R.string.quantity_ethanol),

  ELECTRICITY(
    6,
    7,
    R.string.fuel_electricity_short,
    R.string.fuel_electricity,
    R.array.default_fuel_subtype_electricity,
    R.string.electricity_price,
    R.string.quantity_electricity),

  ADBLUE(
    7,
    8,
    R.string.fuel_adblue,
    R.string.fuel_adblue,
    R.array.default_fuel_subtype_adblue,
    R.string.adblue_price,
    R.string.quantity_adblue);

  // the integer value representing the enum
  private final int value;
  /**
   * Decoded by valueForFuelSubTypeOf. Keep it at value + 1 for each constant so both lookups stay
   * consistent.
   */
  private final int valueForFuelSubType;
  private final int shortTextId;
  private final int textId;
  /**
   * Every constructor sets this to true.
   */
  private final boolean displayLabelInCharts;

  // the id of a string array that contains the default codes for this fuel type
  // 0 = no codes exists
  private final int defaultCodesArrayId;

  // the string resource used to display the cost of the fuel
  private final int fuelPriceTextId;
  /**
   * This is 0 for constants built with the shorter constructors: NONE, GPL, CNG, DIESEL and FLEX.
   */
  private final int fuelQuantityTextId;

  /**
   * Constructor for 'Fuel Subtype' POJO.
   * Constructor is private so only the class itself can create objects
   *
   * @param value the value for the enum
   * @param valueForFuelSubType the value for the fuel subtype
   * @param shortTextId the text id associated to the enum, also used as price text id
   */
  FuelTypeE(
    final int value,
    final int valueForFuelSubType,
    final int shortTextId) {
    // Delegates with defaultCodesArrayId 0, meaning no codes, and reuses shortTextId as the price
    // text id.
    this(value, valueForFuelSubType, shortTextId, 0, shortTextId);
  }

  /**
   * Constructor for 'Fuel Subtype' POJO.
   * Constructor is private so only the class itself can create objects
   *
   * @param value the value for the enum
   * @param valueForFuelSubType the value for the fuel subtype
   * @param shortTextId the text id associated to the enum
   * @param defaultCodesArrayId the id of the default codes array
   * @param fuelPriceTextId the price text id
   */
  FuelTypeE(
      final int value,
      final int valueForFuelSubType,
      final int shortTextId,
      final int defaultCodesArrayId,
      final int fuelPriceTextId) {
    this.value = value;
    this.valueForFuelSubType = valueForFuelSubType;
    this.shortTextId = shortTextId;
    this.textId = shortTextId;
    this.displayLabelInCharts = true;
    this.defaultCodesArrayId = defaultCodesArrayId;
    this.fuelPriceTextId = fuelPriceTextId;
    this.fuelQuantityTextId = 0;
  }

  /**
   * Constructor for 'Fuel Subtype' POJO.
   * Constructor is private so only the class itself can create objects
   *
   * @param value the value for the enum
   * @param valueForFuelSubType the value for the fuel subtype
   * @param shortTextId the short text id associated to the enum
   * @param textId the text id associated to the enum
   * @param defaultCodesArrayId the id of the default codes array
   * @param fuelPriceTextId the price text id
   * @param fuelQuantityTextId quantity text id
   */
  FuelTypeE(
      final int value,
      final int valueForFuelSubType,
      final int shortTextId,
      final int textId,
      final int defaultCodesArrayId,
      final int fuelPriceTextId,
      final int fuelQuantityTextId) {

    this.value = value;
    this.valueForFuelSubType = valueForFuelSubType;
    this.shortTextId = shortTextId;
    this.textId = textId;
    this.displayLabelInCharts = true;
    this.defaultCodesArrayId = defaultCodesArrayId;
    this.fuelPriceTextId = fuelPriceTextId;
    this.fuelQuantityTextId = fuelQuantityTextId;
  }

  /** Gets the fuel efficiency unit text for the passed fuel consumption unit. */
  private String getFuelEfficiencyUnitText(final Context context,
      final FuelConsumptionUnit fuelConsumptionUnit,
      final String quantityUnit) {

    // A unit that matches no branch, including null, leaves the result null.
    String fuelConsumptionUnitText = null;

    if (FuelConsumptionUnit.LITRE_PER_100KLMS.equals(fuelConsumptionUnit)) {
      fuelConsumptionUnitText = context.getString(R.string.fuel_consumption_x_per_100kms,
          quantityUnit);
    } else if (FuelConsumptionUnit.MILES_PER_GALLON_US.equals(fuelConsumptionUnit)
        || FuelConsumptionUnit.MILES_PER_GALLON_UK.equals(fuelConsumptionUnit)
        || FuelConsumptionUnit.MILES_PER_LITRE.equals(fuelConsumptionUnit)) {
      fuelConsumptionUnitText = context.getString(R.string.fuel_consumption_miles_per_x,
          quantityUnit);
    } else if (FuelConsumptionUnit.KMS_PER_LITRE.equals(fuelConsumptionUnit)
        || FuelConsumptionUnit.KMS_PER_GALLON_US.equals(fuelConsumptionUnit)) {
      fuelConsumptionUnitText = context.getString(R.string.fuel_consumption_kms_per_x,
          quantityUnit);
    } else if (FuelConsumptionUnit.LITRES_PER_MIL.equals(fuelConsumptionUnit)) {
      fuelConsumptionUnitText = context.getString(R.string.fuel_consumption_x_per_mil, quantityUnit);
    } else if (FuelConsumptionUnit.LITRES_PER_MILE.equals(fuelConsumptionUnit)) {
      fuelConsumptionUnitText = context.getString(R.string.fuel_consumption_x_per_mile,
          quantityUnit);
    } else if (FuelConsumptionUnit.LITRES_PER_100MILES.equals(fuelConsumptionUnit)) {
      fuelConsumptionUnitText = context.getString(R.string.fuel_consumption_x_per_100miles,
          quantityUnit);
    } else if (FuelConsumptionUnit.LITRES_PER_100MILES.equals(fuelConsumptionUnit)) {
      fuelConsumptionUnitText = context.getString(R.string.fuel_consumption_x_per_100miles,
          quantityUnit);
    } else if (FuelConsumptionUnit.LITRE_PER_HOUR.equals(fuelConsumptionUnit)) {
      fuelConsumptionUnitText = context.getString(R.string.fuel_consumption_x_per_100miles,
          quantityUnit);

    }
    return fuelConsumptionUnitText;
  }

  /**
   * Returns the {@link FuelTypeE} for the passed index in the fuel type ids array.
   *
   * @param context the context used to read the resources
   * @param fuelTypeIndex the index in the array of fuel type ids for subtypes
   * @return the matching fuel type
   */
  public static FuelTypeE getFuelTypeFromStringArray(final Context context,
      final int fuelTypeIndex) {
    final String[] typesTable =
        context.getResources().getStringArray(R.array.fuel_type_ids_for_subtype);
    // The array holds subtype values, so the entry goes through valueForFuelSubTypeOf, not
    // valueOf. An index out of range throws ArrayIndexOutOfBoundsException, and a non-numeric
    // entry throws NumberFormatException.
    return valueForFuelSubTypeOf(Integer.valueOf(typesTable[fuelTypeIndex]));
  }

  /** Gets the hours efficiency unit text for the passed fuel consumption unit. */
  private String getHoursEfficiencyUnitText(final Context context,
      final FuelConsumptionUnit fuelConsumptionUnit,
      final String quantityUnit) {
    // An efficiency unit gives the quantity-per-hour text; otherwise the hours-per-quantity text
    // is used.
    return (fuelConsumptionUnit.isEfficiencyUnit())
      ? context.getString(R.string.fuel_consumption_x_per_hour, quantityUnit)
      : context.getString(R.string.fuel_consumption_hours_per_x,quantityUnit);
  }

  /**
   * Return the 'enumerated' {@link FuelTypeE} value associated to the passed string.
   *
   * @param theValue the string value for the intended {@link FuelTypeE}
   * @return the 'enumerated' {@link FuelTypeE} value
   */
  public static FuelTypeE parseByName(final String theValue) {
    // Matching ignores case, and both "lpg" and "gpl" give GPL. Null or unknown names return null,
    // not NONE, so callers must check for it.
    if ("petrol".equalsIgnoreCase(theValue)) {
      return PETROL;
    } else if ("lpg".equalsIgnoreCase(theValue) || "gpl".equalsIgnoreCase(theValue)) {
      return GPL;
    } else if ("cng".equalsIgnoreCase(theValue)) {
      return CNG;
    } else if ("diesel".equalsIgnoreCase(theValue)) {
      return DIESEL;
    } else if ("flex".equalsIgnoreCase(theValue)) {
      return FLEX;
    } else if ("ethanol".equalsIgnoreCase(theValue)) {
      return ETHANOL;
    } else if ("electric".equalsIgnoreCase(theValue)) {
      return ELECTRICITY;
    } else if ("adblue".equalsIgnoreCase(theValue)) {
      return ADBLUE;
    } else {
      return null;
    }
  }

  /**
   * Return the 'enumerated' {@link FuelTypeE} value associated to the passed string.
   *
   * @param theValue the string value for the intended {@link FuelTypeE}
   * @return the 'enumerated' {@link FuelTypeE} value
   */
  public static FuelTypeE parseString(final String theValue) {
    // Integer.parseInt throws on null or non-numeric text. Unknown numbers become PETROL through
    // valueOf.
    return valueOf(Integer.parseInt(theValue));
  }

  public static FuelTypeE valueForFuelSubTypeOf(final int valueForFuelSubType) {
    // Unknown subtype values give NONE, unlike valueOf, which defaults to PETROL.
    switch (valueForFuelSubType) {
      case 0:
        return NONE;
      case 1:
        return PETROL;
      case 2:
        return GPL;
      case 3:
        return CNG;
      case 4:
        return DIESEL;
      case 5:
        return FLEX;
      case 6:
        return ETHANOL;
      case 7:
        return ELECTRICITY;
      case 8:
        return ADBLUE;
      default:
        return NONE;
    }
  }

  /**
   * Return the 'enumerated' {@link FuelTypeE} value associated to the passed value.
   *
   * @param value the value for the intended {@link FuelTypeE}
   * @return the 'enumerated' {@link FuelTypeE} value
   */
  public static FuelTypeE valueOf(final int value) {
    FuelTypeE returnValue;
    switch (value) {
      case -1:
        returnValue = NONE;
        break;
      case 0:
        returnValue = PETROL;
        break;
      case 1:
        returnValue = GPL;
        break;
      case 2:
        returnValue = CNG;
        break;
      case 3:
        returnValue = DIESEL;
        break;
      case 4:
        returnValue = FLEX;
        break;
      case 5:
        returnValue = ETHANOL;
        break;
      case 6:
        returnValue = ELECTRICITY;
        break;
      case 7:
        returnValue = ADBLUE;
        break;
      default:
        // An unknown value becomes PETROL, not NONE. NONE is returned only for -1.
        returnValue = PETROL;
    }
    return returnValue;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public int getDefaultCodesArrayId() {
    return defaultCodesArrayId;
  }

  /** Gets the fuel efficiency unit text. */
  public String getFuelEfficiencyUnitText(final Context context,
      final DistanceUnitE distanceUnit) {
    // Uses the fuel efficiency unit currently set in the preferences.
    return getFuelEfficiencyUnitText(PreferencesHelper.getInstance().getHolder()
        .getFuelEfficiencyUnit(), context, distanceUnit);
  }

  /** Gets the fuel efficiency unit text for the passed fuel consumption unit. */
  public String getFuelEfficiencyUnitText(final FuelConsumptionUnit fuelConsumptionUnit,
      final Context context,
      final DistanceUnitE distanceUnit) {

    String fuelConsumptionUnitText = null;
    final PreferencesHolder prefsHolder = PreferencesHelper.getInstance().getHolder();
    // ELECTRICITY always uses the electric unit text and CNG follows the CNG quantity preference.
    // Every other fuel takes the quantity unit of the passed consumption unit, so that unit must
    // be non-null for them.
    String quantityUnit =
        (ELECTRICITY.equals(this)) ? context.getString(R.string.fuel_electric_unit)
            : (CNG.equals(this)) ? context.getString(prefsHolder.getCngQuantityUnit()
                .getFuelQuantityUnitTextId()) : context.getString(fuelConsumptionUnit
                .getFuelQuantityUnit().getFuelQuantityUnitShortTextId());
    // A null distance unit is treated as distance-based rather than time-based.
    if (distanceUnit!=null && distanceUnit.isTimeUnit()){
     //time based unit: use the per hour texts
      fuelConsumptionUnitText=getHoursEfficiencyUnitText(context,fuelConsumptionUnit,quantityUnit);
    } else{
      fuelConsumptionUnitText = getFuelEfficiencyUnitText(context, fuelConsumptionUnit, quantityUnit);
    }
    return fuelConsumptionUnitText;
  }

  public int getFuelPriceTextId() {
    return fuelPriceTextId;
  }

  /** Gets the fuel price unit. */
  public String getFuelPriceUnitText(final Context context) {
    final String defaultCurrency =
        PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
    return getFuelPriceUnitText(defaultCurrency, context);
  }

  /** Gets the fuel price unit. */
  public String getFuelPriceUnitText(final String defaultCurrency, final Context context) {

    // Starts empty, so a price unit that matches no branch returns "" rather than null.
    String fuelPriceUnitText = "";
    final PreferencesHolder prefsHolder = PreferencesHelper.getInstance().getHolder();
    final FuelPriceUnit fuelPriceUnit = prefsHolder.getFuelPriceUnit();
    final boolean priceUnitIsCentsPerLitre =
        FuelPriceUnit.CENTS_PER_LITRE.equals(fuelPriceUnit);

    // ELECTRICITY and CNG are tested before the price unit, so they never get the per-litre or
    // per-gallon postfix. CENTS_PER_LITRE gives cents per their own unit; any other price unit
    // gives currency per unit. For example, a currency "EUR" and a unit text "kWh" yield
    // "EUR/kWh".
    if (ELECTRICITY.equals(this)) {

      String electrictyQuantityUnit = context.getString(R.string.fuel_electric_unit);
      if (priceUnitIsCentsPerLitre) {
        fuelPriceUnitText =
            context.getString(R.string.currency_cents) + "/" + electrictyQuantityUnit;
      } else {
        fuelPriceUnitText = defaultCurrency + "/" + electrictyQuantityUnit;
      }

    } else if (CNG.equals(this)) {

      final String cngQuantityUnit =
          context.getString(prefsHolder.getCngQuantityUnit().getFuelQuantityUnitTextId());
      if (priceUnitIsCentsPerLitre) {
        fuelPriceUnitText =
            context.getString(R.string.currency_cents) + "/" + cngQuantityUnit;
      } else {
        fuelPriceUnitText = defaultCurrency + "/" + cngQuantityUnit;
      }

    } else if (FuelPriceUnit.PER_LITRE.equals(fuelPriceUnit)) {
      fuelPriceUnitText =
          defaultCurrency + context.getString(R.string.fuel_price_unit_per_litre_postfix);
    } else if (FuelPriceUnit.CENTS_PER_LITRE.equals(fuelPriceUnit)) {
      fuelPriceUnitText =
          context.getString(R.string.currency_cents)
              + context.getString(R.string.fuel_price_unit_per_litre_postfix);
    } else if (FuelPriceUnit.PER_GALLON_US.equals(fuelPriceUnit)) {
      // US and UK gallons produce the same text.
      fuelPriceUnitText =
          defaultCurrency + context.getString(R.string.fuel_price_unit_per_gallon_postfix);
    } else if (FuelPriceUnit.PER_GALLON_UK.equals(fuelPriceUnit)) {
      fuelPriceUnitText =
          defaultCurrency + context.getString(R.string.fuel_price_unit_per_gallon_postfix);
    }

    return fuelPriceUnitText;
  }

  public int getFuelQuantityTextId() {
    return fuelQuantityTextId;
  }

  /**
   * The quantity short unit text id of this fuel type.
   *
   * @return short description text for a quantity unit.
   */
  public int getQuantityUnitShortTextId() {
    // CNG follows its own quantity preference and ELECTRICITY a fixed unit. Every other fuel uses
    // the general fuel quantity preference. For CNG the short and long methods return the same
    // text id.
    if (this.equals(CNG)) {
      return PreferencesHelper.getInstance().getHolder().getCngQuantityUnit()
          .getFuelQuantityUnitTextId();
    } else if (this.equals(ELECTRICITY)) {
      return R.string.fuel_electric_unit;
    } else {
      return PreferencesHelper.getInstance().getHolder().getFuelQuantityUnit()
          .getFuelQuantityUnitShortTextId();
    }
  }

  /**
   * The quantity unit text id of this fuel type.
   *
   * @return description text for a quantity unit.
   */
  public int getQuantityUnitTextId() {
    if (this.equals(CNG)) {
      return PreferencesHelper.getInstance().getHolder().getCngQuantityUnit()
          .getFuelQuantityUnitTextId();
    } else if (this.equals(ELECTRICITY)) {
      return R.string.fuel_electric_unit;
    } else {
      return PreferencesHelper.getInstance().getHolder().getFuelQuantityUnit()
          .getFuelQuantityUnitTextId();
    }
  }

  /**
   * Return the text id for the fuel/energy type.
   *
   * @return text id for the fuel/energy type.
   */
  public int getTextId() {
    return textId;
  }

  /**
   * Return the short text id for the fuel/energy type.
   *
   * @return short text id for the fuel/energy type.
   */
  public int getTextIdShort() {
    return shortTextId;
  }

  /**
   * Return the value for the fuel/energy type.
   *
   * @return value for the fuel/energy type.
   */
  public int getValue() {
    return value;
  }

  /**
   * Return the value for the fuel/energy type as a string.
   *
   * @return value for the fuel/energy type as a string.
   */
  public String getValueAsString() {
    return Integer.toString(value);
  }

  public int getValueForFuelSubType() {
    return valueForFuelSubType;
  }

  public boolean isDisplayLabelInCharts() {
    return displayLabelInCharts;
  }

  @Override
  public void writeToParcel(final Parcel parcel, final int flags) {
    // Writes ordinal(), not value, so reordering or inserting constants changes what earlier
    // parcels decode to.
    parcel.writeInt(ordinal());
  }

  /**
   * Construct Parcelable using a FuelTypeE.
   */
  public static final Parcelable.Creator<FuelTypeE> CREATOR = new Parcelable.Creator<FuelTypeE>() {

    @Override
    public FuelTypeE createFromParcel(final Parcel p) {
      // Must mirror writeToParcel. An int outside 0 to values().length - 1 throws
      // ArrayIndexOutOfBoundsException.
      return FuelTypeE.values()[p.readInt()];
    }

    @Override
    public FuelTypeE[] newArray(final int size) {
      return new FuelTypeE[size];
    }
  };
}
