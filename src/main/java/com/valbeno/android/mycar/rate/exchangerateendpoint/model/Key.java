package com.valbeno.android.mycar.rate.exchangerateendpoint.model;

import com.google.api.client.util.Data;

/**
 * Model definition for Key.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON
 * that is transmitted between Cloud Endpoints and your Android application. </p>
 *
 */
public final class Key extends com.google.api.client.json.GenericJson {

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private java.util.List<PathElement> ancestors;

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
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private java.lang.String namespace;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private com.valbeno.android.mycar.rate.exchangerateendpoint.model.Key parent;

    /**
     * The value may be {@code null}.
     */
    @com.google.api.client.util.Key
    private java.lang.String projectId;

    static {
        // Registers the null placeholder for the element type of the ancestors list
        Data.nullOf(PathElement.class);
    }

    /**
     * @return value or {@code null} for none
     */
    public java.util.List<PathElement> getAncestors() {
        // Elements are PathElement, whose null placeholder the static block registers so an
        // explicit JSON null in the list is kept apart from a missing value.
        return ancestors;
    }

    /**
     * @param ancestors ancestors or {@code null} for none
     */
    public Key setAncestors(java.util.List<PathElement> ancestors) {
        this.ancestors = ancestors;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public java.lang.Long getId() {
        // Sent on the wire as a JSON string, for example "9007199254740993", because of the
        // JsonString annotation. JavaScript clients would lose precision on 64-bit values above
        // 2^53 if they were sent as JSON numbers.
        return id;
    }

    /**
     * @param id id or {@code null} for none
     */
    public Key setId(java.lang.Long id) {
        // Takes the numeric id as a Long. Serialization turns it into a string, and parsing turns
        // the string back.
        this.id = id;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public java.lang.String getKind() {
        return kind;
    }

    /**
     * @param kind kind or {@code null} for none
     */
    public Key setKind(java.lang.String kind) {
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
    public Key setName(java.lang.String name) {
        this.name = name;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public java.lang.Object getNameOrId() {
        // Typed Object, so the value comes back as whatever JSON type the server wrote. Check its
        // type before casting.
        return nameOrId;
    }

    /**
     * @param nameOrId nameOrId or {@code null} for none
     */
    public Key setNameOrId(java.lang.Object nameOrId) {
        this.nameOrId = nameOrId;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public java.lang.String getNamespace() {
        return namespace;
    }

    /**
     * @param namespace namespace or {@code null} for none
     */
    public Key setNamespace(java.lang.String namespace) {
        this.namespace = namespace;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public com.valbeno.android.mycar.rate.exchangerateendpoint.model.Key getParent() {
        // Keys nest through parent. A chain ends at the first null parent, and code that walks it
        // must stop there.
        return parent;
    }

    /**
     * @param parent parent or {@code null} for none
     */
    public Key setParent(com.valbeno.android.mycar.rate.exchangerateendpoint.model.Key parent) {
        this.parent = parent;
        return this;
    }

    /**
     * @return value or {@code null} for none
     */
    public java.lang.String getProjectId() {
        return projectId;
    }

    /**
     * @param projectId projectId or {@code null} for none
     */
    public Key setProjectId(java.lang.String projectId) {
        this.projectId = projectId;
        return this;
    }

    /**
     * Names such as "parent" or "ancestors" hit the typed fields; other names go to the generic
     * map.
     */
    @Override
    public Key set(String fieldName, Object value) {
        return (Key) super.set(fieldName, value);
    }

    @Override
    public Key clone() {
        return (Key) super.clone();
    }

}
