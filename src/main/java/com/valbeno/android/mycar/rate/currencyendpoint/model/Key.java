package com.valbeno.android.mycar.rate.currencyendpoint.model;

import com.google.api.client.util.Data;

import java.util.List;

import com.google.api.client.json.JsonString;

/** 
 * Model definition for Key.
 */
public final class Key extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private List<PathElement> ancestors;

  static {
    // reference the element type when this class loads
    Data.nullOf(PathElement.class);
  }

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
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String namespace;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Key parent;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String projectId;

  /**
   * @return value or {@code null} for none
   */
  public List<PathElement> getAncestors() {
    // Each element is a PathElement; null when the field was absent.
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
    // Because of JsonString the id travels as a JSON string, so an id of 42 appears as "42" and is
    // read back into a Long.
    return id;
  }

  /**
   * @param id id or {@code null} for none
   */
  public Key setId(java.lang.Long id) {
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
  public Key setKind(String kind) {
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
  public Key setName(String name) {
    this.name = name;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Object getNameOrId() {
    // Declared as Object, so it holds whatever value was set or parsed; check its type before
    // casting.
    return nameOrId;
  }

  /**
   * @param nameOrId nameOrId or {@code null} for none
   */
  public Key setNameOrId(Object nameOrId) {
    this.nameOrId = nameOrId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getNamespace() {
    return namespace;
  }

  /**
   * @param namespace namespace or {@code null} for none
   */
  public Key setNamespace(String namespace) {
    this.namespace = namespace;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Key getParent() {
    // A Key nests another Key here, so code walking up through parents must stop at null.
    return parent;
  }

  /**
   * @param parent parent or {@code null} for none
   */
  public Key setParent(Key parent) {
    this.parent = parent;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getProjectId() {
    return projectId;
  }

  /**
   * @param projectId projectId or {@code null} for none
   */
  public Key setProjectId(String projectId) {
    this.projectId = projectId;
    return this;
  }

  /**
   * Narrows the return type to Key so set calls chain with the typed setters.
   */
  @Override
  public Key set(String fieldName, Object value) {
    return (Key) super.set(fieldName, value);
  }

  /**
   * The cast holds because cloning keeps the runtime class.
   */
  @Override
  public Key clone() {
    return (Key) super.clone();
  }

}
