/*
 * Describes a refuel entry in short form: car, date, distance, fuel type and quantities, refuel
 * type, fuel efficiency and a parent id. Most values come in several forms: a `Db` variant holding
 * the stored number, a `User` string, and a `UserNumber` double. The setters mirror this, with
 * overloads that take either a double or a string. Refuel type can be read as an int code or as
 * `RefuelTypeE`, and the date as a `Date`, a database string or a user string.
 */
package com.valbeno.android.mycar.model;

import java.util.Date;

public interface RefuelItemShortVO {

    DistanceUnitE getCarDistanceUnit();

    String getCarName();

    double getDistanceDb();

    String getDistanceUser();

    double getDistanceUserNumber();

    /**
     * A third distance view, named for the default distance unit, next to the one tied to the
     * car's unit.
     */
    double getDistanceUserNumberDefaultDistanceUnit();

    double getFuelEfficiencyDb();

    double getFuelEfficiencyDistDb();

    double getFuelEfficiencyQuantityDb();

    double getFuelEfficiencyUserNumber();

    FuelTypeE getFuelType();

    long getId();

    String getNote();

    long getParentId();

    double getPartialQuantityExtraInfoDb();

    double getQuantity2Db();

    String getQuantity2User();

    double getQuantity2UserNumber();

    double getQuantityDb();

    String getQuantityUser();

    double getQuantityUserNumber();

    Date getRefuelDate();

    String getRefuelDateDB();

    String getRefuelDateUser();

    int getRefuelTypeValue();

    /**
     * The same refuel type as `getRefuelTypeValue`, but as an enum rather than its int code.
     */
    RefuelTypeE getRefuelTypeValueE();

    /** Setters * */

    void setCarDistanceUnit(DistanceUnitE unit);

    void setCarName(String carName);

    void setDistanceDb(double distance);

    void setDistanceUser(double distance);

    void setDistanceUser(String userDistance);

    void setFuelEfficiencyDb(double fuelEfficiency);

    void setFuelEfficiencyDistDb(double fuelEfficiencyDist);

    void setFuelEfficiencyQuantityDb(double fuelEfficiencyQty);

    void setFuelType(FuelTypeE fuelType);

    void setId(long id);

    void setNote(String note);

    void setParentId(long parentId);

    void setPartialQuantityExtraInfoDb(double partialQuantityExtraInfo);

    void setQuantity2Db(double quantity2);

    void setQuantity2User(double userQuantity2);

    void setQuantity2User(String userQuantity2);

    void setQuantityDb(double quantity1);

    void setQuantityUser(double userQuantity1);

    void setQuantityUser(String userQuantity1);

    void setRefuelDate(Date date);

    void setRefuelDateDB(String date);

    void setRefuelDateUser(String date);

    /**
     * Two overloads set the refuel type, one from its int code and one from `RefuelTypeE`.
     */
    void setRefuelType(int refuelTypeValue);

    void setRefuelType(RefuelTypeE refuelType);
}
