package com.valbeno.android.mycar.model;

/**
 * Possible values for configuring means to calculate efficiency
 * when a fuel record involves two different simultaneous fuels.
 */
public enum DualFuelFuelEfficiencyE {
  /** Mixed fuel usage. */
  MIXED_FUEL_USAGE(0),
  /** Differentiated calculations for the efficiency of the two fuel subtypes. */
  SEPARATE_FUEL_USAGE(1);
  /** the value for the enumeration. */
  private final int value;

  /**
   * Constructor. Private
   * @param value the value tor the enum
   */
  private DualFuelFuelEfficiencyE(final int value) {
    this.value = value;
  }

  /**
   * Parses the string.
   *
   * @param value the value
   * @return DualFuelFuelEfficiencyE
   */
  public static DualFuelFuelEfficiencyE parseString(final String value) {
    // Integer.parseInt throws on null or non-numeric text. Any number other than 0 or 1 falls back
    // to MIXED_FUEL_USAGE.
    return valueOf(Integer.parseInt(value));
  }

  /**
   * Return the 'enumerated' {@link DualFuelFuelEfficiencyE} value associated to the passed value.
   *
   * @param value the value for the intended {@link DualFuelFuelEfficiencyE}
   * @return the 'enumerated' {@link DualFuelFuelEfficiencyE} value
   */
  private static DualFuelFuelEfficiencyE valueOf(final int value) {
    // The case numbers must match the constructor values. Because this method is private, outside
    // callers reach it only through parseString.
    switch (value) {
      case 0:
        return MIXED_FUEL_USAGE;
      case 1:
        return SEPARATE_FUEL_USAGE;
      default:
        return MIXED_FUEL_USAGE;
    }
  }

  /**
   * Returns the value.
   *
   * @return the value
   */
  public int getValue() {
    return value;
  }

}
