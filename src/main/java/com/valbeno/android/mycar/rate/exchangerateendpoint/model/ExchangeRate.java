package com.valbeno.android.mycar.rate.exchangerateendpoint.model;

/**
 * Model definition for ExchangeRate.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON
 * that is transmitted between Cloud Endpoints and your Android application. </p>
 *
 */
public final class ExchangeRate extends com.google.api.client.json.GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String fromCurrency;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String key;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private java.lang.Double rate;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String rateDate;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private String toCurrency;

    /**
     * @return value or {@code null} for none
     */
    public String getFromCurrency() {
        return fromCurrency;
    }

    /**
     * @param fromCurrency fromCurrency or {@code null} for none
     */
    public ExchangeRate setFromCurrency(String fromCurrency) {
        this.fromCurrency = fromCurrency;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public String getKey() {
        // A plain string here, unlike the Key model class in this package.
        return key;
    }

    /**
     * @param key key or {@code null} for none
     */
    public ExchangeRate setKey(String key) {
        this.key = key;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public java.lang.Double getRate() {
        // Null when the server sends no rate; the provider treats that as a miss rather than as a
        // zero rate.
        return rate;
    }

    /**
     * @param rate rate or {@code null} for none
     */
    public ExchangeRate setRate(java.lang.Double rate) {
        this.rate = rate;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public String getRateDate() {
        // Kept as the raw string from the server; the provider copies it unparsed into the local
        // rate's date.
        return rateDate;
    }

    /**
     * @param rateDate rateDate or {@code null} for none
     */
    public ExchangeRate setRateDate(String rateDate) {
        this.rateDate = rateDate;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public String getToCurrency() {
        return toCurrency;
    }

    /**
     * @param toCurrency toCurrency or {@code null} for none
     */
    public ExchangeRate setToCurrency(String toCurrency) {
        this.toCurrency = toCurrency;
        return this;
    }

    /**
     * A name that matches a declared field writes that field; any other name goes to the generic
     * map.
     */
    @Override
    public ExchangeRate set(String fieldName, Object value) {
        return (ExchangeRate) super.set(fieldName, value);
    }

    /**
     * Returns the same runtime class, which the cast relies on.
     */
    @Override
    public ExchangeRate clone() {
        return (ExchangeRate) super.clone();
    }

}
