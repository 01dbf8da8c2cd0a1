/*
 * Groups refuels into one reporting span from fromDate to tillDate. The constructor fills the end
 * of the span from the later refuel: fuel type, car, efficiency, trip distance, quantities, and
 * the odometer at tillDate. The odometer is the database's total mileage until that date,
 * converted to user units. setPreviousRefuel then fills the start: from date, prices, station,
 * subtype and the starting odometer. Prices therefore come from the earlier refuel while
 * quantities come from the later one. Other compounds can be nested with addChildRefuel, and
 * getOldestCompound returns the last one added.
 */
package com.valbeno.android.mycar.model;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.FieldType;

import java.util.ArrayList;
import java.util.Date;

public class CompoundRefuel {
    private FuelTypeE fuelType;
    private Date tillDate;
    private String carName;
    private double priceUser;
    private double quantityUser;
    private double price2User;
    private double quantity2User;
    private String fuelStation;
    private String fuelSubtype;
    private double tripDistanceUser;
    private double fuelEfficiencyUser;
    private double tillOdometerDistanceUser;
    private double fromOdomoterDistanceUser;
    private DistanceUnitE distanceUnit;
    private String refuelNote;
    /**
     * Kept in the order added. getOldestCompound takes the last element, so callers must add
     * children from newest to oldest.
     */
    private ArrayList<CompoundRefuel> childrenRefuels = new ArrayList<>();
    private Date fromDate;

    public CompoundRefuel(RefuelItemShortVO refuelItemVO, MyCarDbAdapter mDbHelper) {
        fuelType = refuelItemVO.getFuelType();
        carName = refuelItemVO.getCarName();
        fuelEfficiencyUser = refuelItemVO.getFuelEfficiencyUserNumber();
        tillDate = refuelItemVO.getRefuelDate();
        tripDistanceUser = refuelItemVO.getDistanceUserNumber();
        // Asks the database for total mileage up to the refuel date, then converts it from stored
        // units to the user's distance unit.
        tillOdometerDistanceUser = ConverterUtils.getUserDistance(mDbHelper.getTotalMileageDbUntilDate(refuelItemVO.getCarName(), refuelItemVO.getRefuelDate()));
        refuelNote = refuelItemVO.getNote();
        quantityUser = refuelItemVO.getQuantityUserNumber();
        quantity2User = refuelItemVO.getQuantity2UserNumber();
        // Distance unit is looked up by car name, not id.
        distanceUnit = CarDao.getCarDistanceUnit(mDbHelper, carName);
    }

    public void addChildRefuel(CompoundRefuel compoundRefuel) {
        childrenRefuels.add(compoundRefuel);
    }

    public String getCarName() {
        return carName;
    }

    public ArrayList<CompoundRefuel> getChildrenRefuels() {
        return childrenRefuels;
    }

    public DistanceUnitE getDistanceUnit() {
        return distanceUnit;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public String getFromDateUser() {
        return DateUtils.formatUserDate(fromDate, DateType.SHORT_DATE_FULL_YEAR);
    }

    public String getFromOdometerDistanceUser() {
        return ConverterUtils.formatUserDistance(fromOdomoterDistanceUser, true);
    }

    public double getFromOdometerDistanceUserNumber() {
        return fromOdomoterDistanceUser;
    }

    /**
     * Returns the same formatted trip distance as getTripDistanceUser.
     */
    public String getFromTripDistanceUser() {
        return ConverterUtils.formatUserDistance(tripDistanceUser, true);
    }

    public String getFuelEfficiencyUser() {
        return ConverterUtils.getFormattedDouble(fuelEfficiencyUser, FieldType.FUEL_EFFICIENCY, true);
    }

    public double getFuelEfficiencyUserNumber() {
        return fuelEfficiencyUser;
    }

    public String getFuelStation() {
        return fuelStation;
    }

    public String getFuelSubtype() {
        return fuelSubtype;
    }

    public FuelTypeE getFuelType() {
        return fuelType;
    }

    /**
     * With no children, the compound is its own oldest part. Otherwise the last child added is
     * treated as the oldest.
     */
    public CompoundRefuel getOldestCompound() {
        if (childrenRefuels.isEmpty()) {
            return this;
        }
        final int size = childrenRefuels.size();
        return childrenRefuels.get(size - 1);
    }

    public String getPrice2User() {
        return ConverterUtils.formatUserFuelPrice(price2User, true);
    }

    public double getPrice2UserNumber() {
        return price2User;
    }

    public String getPriceUser() {
        return ConverterUtils.formatUserFuelPrice(priceUser, true);
    }

    public double getPriceUserNumber() {
        return priceUser;
    }

    public String getQuantity2User() {
        return ConverterUtils.formatUserQuantity(quantity2User, true);
    }

    public double getQuantity2UserNumber() {
        return quantity2User;
    }

    public String getQuantityUser() {
        return ConverterUtils.formatUserQuantity(quantityUser, true);
    }

    public double getQuantityUserNumber() {
        return quantityUser;
    }

    public String getRefuelNote() {
        return refuelNote;
    }

    public Date getTillDate() {
        return tillDate;
    }

    public String getTillDateUser() {
        return DateUtils.formatUserDate(tillDate, DateType.SHORT_DATE_FULL_YEAR);
    }

    public String getTillOdometerDistanceUser() {
        return ConverterUtils.formatUserDistance(tillOdometerDistanceUser, true);
    }

    public double getTillOdometerDistanceUserNumber() {
        return tillOdometerDistanceUser;
    }

    public String getTripDistanceUser() {
        return ConverterUtils.formatUserDistance(tripDistanceUser, true);
    }

    public double getTripDistanceUserNumber() {
        return tripDistanceUser;
    }

    /**
     * Overwrites the starting odometer that setPreviousRefuel computed. A later setPreviousRefuel
     * call overwrites this value in turn, so call order decides which one stays.
     */
    public void setFromOdomoterDistanceUser(double fromOdomoterDistanceUser) {
        this.fromOdomoterDistanceUser = fromOdomoterDistanceUser;
    }

    /**
     * Fills the start of the span from the earlier refuel. Prices are parsed from that refuel's
     * formatted strings. The starting odometer is computed the same way as the ending one in the
     * constructor, but for this refuel's date.
     */
    public void setPreviousRefuel(RefuelItemVO refuelItemVO, MyCarDbAdapter mDbHelper) {
        fromDate = refuelItemVO.getRefuelDate();
        priceUser = ConverterUtils.parsePrice(refuelItemVO.getPrice());
        price2User = ConverterUtils.parsePrice(refuelItemVO.getPrice2());
        fuelStation = refuelItemVO.getFuelStation();
        fuelSubtype = refuelItemVO.getFuelSubtype();
        fromOdomoterDistanceUser = ConverterUtils.getUserDistance(mDbHelper.getTotalMileageDbUntilDate(refuelItemVO.getCarName(), refuelItemVO.getRefuelDate()));
    }
}
