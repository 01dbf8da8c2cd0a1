package com.valbeno.android.mycar.rate.currencyendpoint.model;


import java.util.List;

/** 
 * Model definition for Entity.
 */
public final class Entity extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Key key;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private List<String> names;

  /**
   * @return value or {@code null} for none
   */
  public Key getKey() {
    return key;
  }

  /**
   * @param key key or {@code null} for none
   */
  public Entity setKey(Key key) {
    // This Key is the model type from this package, not the Key annotation on the field.
    this.key = key;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<String> getNames() {
    return names;
  }

  /**
   * @param names names or {@code null} for none
   */
  public Entity setNames(java.util.List<String> names) {
    // Stores the given list reference itself; a null list is allowed.
    this.names = names;
    return this;
  }

  @Override
  public Entity set(String fieldName, Object value) {
    return (Entity) super.set(fieldName, value);
  }

  @Override
  public Entity clone() {
    return (Entity) super.clone();
  }

}
