/*
 * Exchange rate between two currency ids at a date, with an error text set instead when the rate
 * could not be obtained.
 */
package com.valbeno.android.mycar.rate.model;

/**
 * Exchange rate from one currency to another at a date.
 */
public class ExchangeRate {

    public String fromCurrencyId;
    public String toCurrencyId;
    public double rate;
    public String date;
    public String error;

    public ExchangeRate() {
    }

    /**
     * Copies all five fields; the strings are shared, which is harmless because they are
     * immutable.
     */
    public ExchangeRate(ExchangeRate other) {
        fromCurrencyId = other.fromCurrencyId;
        toCurrencyId = other.toCurrencyId;
        rate = other.rate;
        date = other.date;
        error = other.error;
    }

    public boolean isOk() {
        // Only the absence of an error counts; a rate of 0 with a null error is still OK.
        return error == null;
    }
}
