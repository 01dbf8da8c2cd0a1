package com.valbeno.android.mycar.rate.exchangerateendpoint.model;

/**
 * Model definition for Entity.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON
 * that is transmitted between Cloud Endpoints and your Android application. </p>
 *
 */
public final class Entity extends com.google.api.client.json.GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private Key key;

    /**
     * @return value or {@code null} for none
     */
    public Key getKey() {
        // Key here is this package's model class, not the field annotation with the same simple
        // name.
        return key;
    }

    /**
     * @param key key or {@code null} for none
     */
    public Entity setKey(Key key) {
        this.key = key;
        return this;
    }

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private java.util.List<java.lang.String> names;

    /**
     * @return value or {@code null} for none
     */
    public java.util.List<java.lang.String> getNames() {
        return names;
    }

    /**
     * @param names names or {@code null} for none
     */
    public Entity setNames(java.util.List<java.lang.String> names) {
        this.names = names;
        return this;
    }

    /**
     * Names that match no declared field go to the generic map instead of failing, so unknown
     * server properties are kept and written back.
     */
    @Override
    public Entity set(String fieldName, Object value) {
        return (Entity) super.set(fieldName, value);
    }

    @Override
    public Entity clone() {
        return (Entity) super.clone();
    }

}
