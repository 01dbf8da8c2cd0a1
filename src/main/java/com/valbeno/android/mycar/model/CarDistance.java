/*
 * Holds a car's initial mileage and refuel distance in stored units for a date range. The getters
 * convert both to the user's distance unit through ConverterUtils.
 */
package com.valbeno.android.mycar.model;

import com.valbeno.android.utils.ConverterUtils;

import java.util.Date;

public class CarDistance {

    public long carId;
    public String carName;
    public double carInitMileage;
    public double refuelDistanceDB;
    public Date fromDate;
    public Date tillDate;

    public CarDistance() {
    }

    public double getCarInitMileageUser() {
        return ConverterUtils.getUserDistance(carInitMileage);
    }

    public double getRefuelDistanceUser() {
        return ConverterUtils.getUserDistance(refuelDistanceDB);
    }
}
