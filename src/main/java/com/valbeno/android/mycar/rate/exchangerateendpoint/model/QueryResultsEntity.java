package com.valbeno.android.mycar.rate.exchangerateendpoint.model;

/**
 * Model definition for QueryResultsEntity.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON
 * that is transmitted between Cloud Endpoints and your Android application. </p>
 *
 */
public final class QueryResultsEntity extends com.google.api.client.json.GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private Cursor cursorAfter;

    /**
     * @return value or {@code null} for none
     */
    public Cursor getCursorAfter() {
        // Cursor declares no fields, so the cursor content can only be reached by name through its
        // generic map. May be null.
        return cursorAfter;
    }

    /**
     * @param cursorAfter cursorAfter or {@code null} for none
     */
    public QueryResultsEntity setCursorAfter(Cursor cursorAfter) {
        this.cursorAfter = cursorAfter;
        return this;
    }

    /**
     * Overridden only to return this class for chaining.
     */
    @Override
    public QueryResultsEntity set(String fieldName, Object value) {
        return (QueryResultsEntity) super.set(fieldName, value);
    }

    @Override
    public QueryResultsEntity clone() {
        return (QueryResultsEntity) super.clone();
    }

}
