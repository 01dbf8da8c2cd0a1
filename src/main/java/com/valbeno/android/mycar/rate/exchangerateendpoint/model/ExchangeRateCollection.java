package com.valbeno.android.mycar.rate.exchangerateendpoint.model;

/**
 * Model definition for ExchangeRateCollection.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON
 * that is transmitted between Cloud Endpoints and your Android application. </p>
 *
 */
public final class ExchangeRateCollection extends com.google.api.client.json.GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private java.util.List<ExchangeRate> items;

    /**
     * @return value or {@code null} for none
     */
    public java.util.List<ExchangeRate> getItems() {
        // Unlike CollectionResponseExchangeRate, this shape has no page token field. The list may
        // be null when no items are sent.
        return items;
    }

    /**
     * @param items items or {@code null} for none
     */
    public ExchangeRateCollection setItems(java.util.List<ExchangeRate> items) {
        this.items = items;
        return this;
    }

    /**
     * Narrows the inherited return type so chained setters keep working on this class.
     */
    @Override
    public ExchangeRateCollection set(String fieldName, Object value) {
        return (ExchangeRateCollection) super.set(fieldName, value);
    }

    @Override
    public ExchangeRateCollection clone() {
        return (ExchangeRateCollection) super.clone();
    }

}
