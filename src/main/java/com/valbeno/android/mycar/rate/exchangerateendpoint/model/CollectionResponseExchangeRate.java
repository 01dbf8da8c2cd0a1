package com.valbeno.android.mycar.rate.exchangerateendpoint.model;

/**
 * Collection response class.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON
 * that is transmitted between Cloud Endpoints and your Android application. </p>
 *
 */
public final class CollectionResponseExchangeRate extends com.google.api.client.json.GenericJson {


    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private java.util.List<ExchangeRate> items;


    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private java.lang.String nextPageToken;

    /**
     * @return value or {@code null} for none
     */
    public java.util.List<ExchangeRate> getItems() {
        // May be null when the response carries no items, so callers must check before iterating,
        // as the rate provider does.
        return items;
    }

    /**
     * @param items items or {@code null} for none
     */
    public CollectionResponseExchangeRate setItems(java.util.List<ExchangeRate> items) {
        this.items = items;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public java.lang.String getNextPageToken() {
        return nextPageToken;
    }

    /**
     * @param nextPageToken nextPageToken or {@code null} for none
     */
    public CollectionResponseExchangeRate setNextPageToken(java.lang.String nextPageToken) {
        this.nextPageToken = nextPageToken;
        return this;
    }

    /**
     * Overridden only to narrow the return type so chained calls keep this class; the field lookup
     * is done by the superclass.
     */
    @Override
    public CollectionResponseExchangeRate set(String fieldName, Object value) {
        return (CollectionResponseExchangeRate) super.set(fieldName, value);
    }

    /**
     * The cast holds because the superclass clone keeps the runtime class.
     */
    @Override
    public CollectionResponseExchangeRate clone() {
        return (CollectionResponseExchangeRate) super.clone();
    }

}
