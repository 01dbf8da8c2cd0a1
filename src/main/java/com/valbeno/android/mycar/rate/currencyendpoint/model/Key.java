package com.valbeno.android.mycar.rate.currencyendpoint.model;

import com.google.api.client.util.g_2;
import com.google.api.client.util.m_2;

import java.util.List;

import t6.h_2;

/** 
 * Model definition for Key.
 */
public final class Key extends t6.b_2 {

  /**
   * The value may be {@code null}.
   */
  @m_2
  private List<PathElement> ancestors;

  static {
    // reference the element type when this class loads
    g_2.i(PathElement.class);
  }

  /**
   * The value may be {@code null}.
   */
  @m_2
  @h_2
  private java.lang.Long id;

  /**
   * The value may be {@code null}.
   */
  @m_2
  private String kind;

  /**
   * The value may be {@code null}.
   */
  @m_2
  private String name;

  /**
   * The value may be {@code null}.
   */
  @m_2
  private Object nameOrId;

  /**
   * The value may be {@code null}.
   */
  @m_2
  private String namespace;

  /**
   * The value may be {@code null}.
   */
  @m_2
  private Key parent;

  /**
   * The value may be {@code null}.
   */
  @m_2
  private String projectId;

  /**
   * @return value or {@code null} for none
   */
  public List<PathElement> getAncestors() {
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

  @Override
  public Key set(String fieldName, Object value) {
    return (Key) super.set(fieldName, value);
  }

  @Override
  public Key clone() {
    return (Key) super.clone();
  }

}
