package com.valbeno.android.mycar.rate.currencyendpoint.model;


import com.google.api.client.json.JsonString;

/** 
 * Model definition for PathElement.
 */
public final class PathElement extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  @JsonString
  private java.lang.Long id;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String kind;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String name;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Object nameOrId;

  /**
   * @return value or {@code null} for none
   */
  public java.lang.Long getId() {
    // With JsonString the id is sent and read as a string, so an id of 7 travels as "7".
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
  public String getKind() {
    return kind;
  }

  /**
   * @param kind kind or {@code null} for none
   */
  public PathElement setKind(String kind) {
    this.kind = kind;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getName() {
    return name;
  }

  /**
   * @param name name or {@code null} for none
   */
  public PathElement setName(String name) {
    this.name = name;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Object getNameOrId() {
    // Declared as Object, so the held value has no fixed type and needs a type check before
    // casting.
    return nameOrId;
  }

  /**
   * @param nameOrId nameOrId or {@code null} for none
   */
  public PathElement setNameOrId(Object nameOrId) {
    this.nameOrId = nameOrId;
    return this;
  }

  /**
   * Returns PathElement so set calls chain with the typed setters.
   */
  @Override
  public PathElement set(String fieldName, Object value) {
    return (PathElement) super.set(fieldName, value);
  }

  /**
   * The cast holds because cloning keeps the runtime class.
   */
  @Override
  public PathElement clone() {
    return (PathElement) super.clone();
  }

}
