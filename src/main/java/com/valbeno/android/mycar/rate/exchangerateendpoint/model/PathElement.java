package com.valbeno.android.mycar.rate.exchangerateendpoint.model;

/**
 * Model definition for PathElement.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON
 * that is transmitted between Cloud Endpoints and your Android application. </p>
 *
 */
public final class PathElement extends com.google.api.client.json.GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    @com.google.api.client.json.JsonString
    private java.lang.Long id;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private java.lang.String kind;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private java.lang.String name;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private java.lang.Object nameOrId;

    /**
     * @return value or {@code null} for none
     */
    public java.lang.Long getId() {
        // Like the id on Key, this is serialized as a JSON string so values beyond 2^53 keep every
        // digit.
        return id;
    }

    /**
     * @param id id or {@code null} for none
     */
    public PathElement setId(java.lang.Long id) {
        this.id = id;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public java.lang.String getKind() {
        // Mirrors the kind, name and id fields of Key, without namespace, projectId or parent.
        return kind;
    }

    /**
     * @param kind kind or {@code null} for none
     */
    public PathElement setKind(java.lang.String kind) {
        this.kind = kind;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public java.lang.String getName() {
        return name;
    }

    /**
     * @param name name or {@code null} for none
     */
    public PathElement setName(java.lang.String name) {
        this.name = name;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public java.lang.Object getNameOrId() {
        // Typed Object: the runtime type depends on the JSON sent, so check it before casting.
        return nameOrId;
    }

    /**
     * @param nameOrId nameOrId or {@code null} for none
     */
    public PathElement setNameOrId(java.lang.Object nameOrId) {
        this.nameOrId = nameOrId;
        return this;
    }

    /**
     * The narrowed return type keeps chained calls typed as PathElement.
     */
    @Override
    public PathElement set(String fieldName, Object value) {
        return (PathElement) super.set(fieldName, value);
    }

    /**
     * The cast holds because the clone keeps the runtime class.
     */
    @Override
    public PathElement clone() {
        return (PathElement) super.clone();
    }

}
