package com.valbeno.android.mycar.model;

import android.os.Parcelable;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.rate.Amount;

import java.util.Date;

/**
 * Trip interface
 */
public interface Trip extends Parcelable, PictureHolder, RemoteVO {

    /**
     * @return the trip's accounting date
     */
    Date getAccountingDate();

    /**
     * @return the trip's accountingDate; format DB
     */
    String getAccountingDateDB();

    /**
     * ID of the trip's vehicle. getCarName needs a database adapter to give the name.
     */
    long getCarId();

    /**
     * @return the vehicle's name
     */
    String getCarName(MyCarDbAdapter dbAdapter);

    String getClient();

    /**
     * @return average speed computed by the vehicle's computer
     */
    double getComputerAvgSpeedDb();

    /**
     * @return average speed computed by the vehicle's computer; format user
     */
    String getComputerAvgSpeedUser();

    /**
     * @return fuel efficiency computed by the vehicle's computer
     */
    double getComputerFuelEfficiencyDb();

    /**
     * @return fuel efficiency computed by the vehicle's computer; format user
     */
    String getComputerFuelEfficiencyUser();

    /**
     * @return cost
     */
    Amount getCostAmount();

    /**
     * @return the trip's end date
     */
    Date getEndDate();

    /**
     * @return the trip's endDate; format DB
     */
    String getEndDateDB();

    /**
     * @return location
     */
    Location getEndLocation();

    /**
     * End odometer reading in stored numeric form. The User variant gives the same reading as
     * display text, following the Db/User pairing used throughout this interface.
     */
    double getEndOdometerDb();

    String getEndOdometerUser();

    /**
     * @return the trip ID
     */
    @Override
    long getId();

    /**
     * @return the Notes
     */
    String getNote();

    /**
     * Rate as a stored number. getRateUser gives it formatted for display.
     */
    double getRateDb();

    String getRateUser();

    /**
     * @return the trip's start date
     */
    Date getStartDate();

    /**
     * @return the trip's startDate; format DB
     */
    String getStartDateDB();

    /**
     * @return the trip's startDate; format user
     */
    String getStartDateUser();

    /**
     * @return the location
     */
    Location getStartLocation();

    /**
     * Start odometer reading as stored. getStartOdometerUser is its display form.
     */
    double getStartOdometerDb();

    String getStartOdometerUser();

    /**
     * @return tag type
     */
    String getTagType();

    /**
     * @return trip type
     */
    String getTripType();

    /**
     * @return true if trip was reimbursed
     */
    boolean isReimbursed();
}
