package com.valbeno.android.mycar.rate.currencyendpoint.model;


/** 
 * Model definition for Currency.
 */
public final class Currency extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private java.lang.Boolean allowed;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String code;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String key;

  /**
   * @return value or {@code null} for none
   */
  public java.lang.Boolean getAllowed() {
    // Null means the field was absent and is distinct from false, so unboxing it directly can
    // throw.
    return allowed;
  }

  /**
   * @param allowed allowed or {@code null} for none
   */
  public Currency setAllowed(java.lang.Boolean allowed) {
    this.allowed = allowed;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getCode() {
    return code;
  }

  /**
   * @param code code or {@code null} for none
   */
  public Currency setCode(String code) {
    this.code = code;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getKey() {
    return key;
  }

  /**
   * @param key key or {@code null} for none
   */
  public Currency setKey(String key) {
    this.key = key;
    return this;
  }

  /**
   * Returns Currency rather than GenericJson so set calls chain with the typed setters.
   */
  @Override
  public Currency set(String fieldName, Object value) {
    return (Currency) super.set(fieldName, value);
  }

  /**
   * The cast holds because cloning keeps the runtime class.
   */
  @Override
  public Currency clone() {
    return (Currency) super.clone();
  }

}
