package com.valbeno.android.mycar.rate.currencyendpoint.model;

import com.google.api.client.util.Data;

import java.util.List;

/** 
 * Model definition for CollectionResponseCurrency.
 */
public final class CollectionResponseCurrency extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private List<Currency> items;

  static {
    // reference the item type when this class loads
    Data.nullOf(Currency.class);
  }

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String nextPageToken;

  /**
   * @return value or {@code null} for none
   */
  public List<Currency> getItems() {
    // May be null when the response had no items field, so check before iterating.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public CollectionResponseCurrency setItems(List<Currency> items) {
    this.items = items;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getNextPageToken() {
    return nextPageToken;
  }

  /**
   * @param nextPageToken nextPageToken or {@code null} for none
   */
  public CollectionResponseCurrency setNextPageToken(String nextPageToken) {
    // Returns this so calls can be chained.
    this.nextPageToken = nextPageToken;
    return this;
  }

  /**
   * Narrows the return type so chained setters stay typed; a name matching no key field is kept as
   * an unknown key.
   */
  @Override
  public CollectionResponseCurrency set(String fieldName, Object value) {
    return (CollectionResponseCurrency) super.set(fieldName, value);
  }

  @Override
  public CollectionResponseCurrency clone() {
    return (CollectionResponseCurrency) super.clone();
  }

}
