package com.valbeno.android.mycar.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the fuel statistics grouped by different criteria.
 **/
public class FuelStatsVO {

  /**
   * The lists are final and start empty, so the getters never return null. The getters return
   * these live lists, so callers can change their contents.
   */
  private final List<StatsByVehicleVO> fuelStatsByVehicle = new ArrayList<StatsByVehicleVO>();

  private final List<MyCarStatsFuelVO> fuelStatsByFuel = new ArrayList<MyCarStatsFuelVO>();

  private final List<StatsByTypeFuelVO> fuelStatsByRoadType = new ArrayList<StatsByTypeFuelVO>();

  private final List<StatsByTypeFuelVO> fuelStatsByDrivingStyleType = new ArrayList<StatsByTypeFuelVO>();

  private final List<StatsByTypeFuelVO> fuelStatsByFuelSubType = new ArrayList<StatsByTypeFuelVO>();

  /**
   * Adds the fuel statistics by driving style.
   *
   * @param fuelStatsByDrivingStyle            the fuel statistics by driving style
   *
   */
  public void addFuelStatsByDrivingStyle(final StatsByTypeFuelVO fuelStatsByDrivingStyle) {
    // Entries are kept in call order, and duplicates are not filtered.
    fuelStatsByDrivingStyleType.add(fuelStatsByDrivingStyle);
  }

  /**
   * Adds the fuel statistics by fuel.
   *
   * @param fuelStatsByFuel the fuel statistics by fuel
   */
  public void addFuelStatsByFuel(final MyCarStatsFuelVO fuelStatsByFuel) {
    this.fuelStatsByFuel.add(fuelStatsByFuel);
  }

  /**
   * Adds the fuel statistics by fuel subtype.
   *
   * @param fuelStatsByFuelSubtype the fuel statistics by fuel subtype
   */
  public void addFuelStatsByFuelSubType(final StatsByTypeFuelVO fuelStatsByFuelSubtype) {
    fuelStatsByFuelSubType.add(fuelStatsByFuelSubtype);
  }

  /**
   * Adds the fuel statistics by road type.
   *
   * @param fuelStatsByRoadType the fuel statistics by road type
   */
  public void addFuelStatsByRoadType(final StatsByTypeFuelVO fuelStatsByRoadType) {
    this.fuelStatsByRoadType.add(fuelStatsByRoadType);
  }

  /**
   * Adds the fuel statistics by vehicle.
   *
   * @param fuelStatsByVehicle the fuel statistics by vehicle
   */
  public void addFuelStatsByVehicle(final List<StatsByVehicleVO> fuelStatsByVehicle) {
    // addAll copies the current elements, so later changes to the passed list do not show here. A
    // null list throws NullPointerException.
    this.fuelStatsByVehicle.addAll(fuelStatsByVehicle);
  }

  /**
   * Returns the list of fuel statistics by driving styles types.
   *
   * @return the list of fuel statistics by driving styles types
   */
  public List<StatsByTypeFuelVO> getFuelStatsByDrivingStyleType() {
    return fuelStatsByDrivingStyleType;
  }

  /**
   * Returns the list of fuel statistics by fuel types.
   *
   * @return the list of fuel statistics by fuel types
   */
  public List<MyCarStatsFuelVO> getFuelStatsByFuel() {
    return fuelStatsByFuel;
  }

  /**
   * Returns the list of fuel statistics by fuel subtypes.
   *
   * @return the list of fuel statistics by fuel subtypes
   */
  public List<StatsByTypeFuelVO> getFuelStatsByFuelSubType() {
    return fuelStatsByFuelSubType;
  }

  /**
   * Returns the list of fuel statistics by road types.
   *
   * @return the list of fuel statistics by road types
   */
  public List<StatsByTypeFuelVO> getFuelStatsByRoadType() {
    return fuelStatsByRoadType;
  }

  /**
   * Returns the list of fuel statistics by vehicle.
   *
   * @return the list of fuel statistics by vehicle
   */
  public List<StatsByVehicleVO> getFuelStatsByVehicle() {
    return fuelStatsByVehicle;
  }
}
