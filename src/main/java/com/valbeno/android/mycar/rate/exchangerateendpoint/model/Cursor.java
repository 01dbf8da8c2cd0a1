package com.valbeno.android.mycar.rate.exchangerateendpoint.model;

/**
 * Model definition for Cursor.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON
 * that is transmitted between Cloud Endpoints and your Android application. </p>
 *
 */
public final class Cursor extends com.google.api.client.json.GenericJson {

    /**
     * Declares no fields, so every property the server sends lives only in the generic map and is
     * read by name.
     */
    @Override
    public Cursor set(String fieldName, Object value) {
        return (Cursor) super.set(fieldName, value);
    }

    @Override
    public Cursor clone() {
        return (Cursor) super.clone();
    }

}
