/*
 * A bill that repeats on a schedule. It can produce the next concrete `BillVO`, report when that
 * is due, and be advanced with `setLastDate`.
 */
package com.valbeno.android.mycar.model;

import com.valbeno.android.mycar.rate.Amount;

import java.util.Date;

public interface RecurrentBill {

    /**
     * Builds, but does not record, the next bill.
     */
    BillVO createBill();

    long getBillTypeId();

    long getCarId();

    Amount getCostAmount();

    String getEventCode();

    TimeFrequencyType getEventFreqType();

    int getEventFreqValue();

    long getId();

    String getLastDateDb();

    Date getNextBillDate();

    String getNote();

    String getPaymentMethod();

    String getStartDateDb();

    void initEventCode();

    boolean isEnabled();

    void setLastDate(Date date);
}
