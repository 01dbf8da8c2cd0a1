package com.valbeno.android.mycar.rate.currencyendpoint.model;

import com.google.api.client.util.Data;

import java.util.List;

/** 
 * Model definition for CurrencyCollection.
 */
public final class CurrencyCollection extends com.google.api.client.json.GenericJson {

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
   * @return value or {@code null} for none
   */
  public List<Currency> getItems() {
    // Null when the field was absent; unlike CollectionResponseCurrency, this type carries no page
    // token.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public CurrencyCollection setItems(List<Currency> items) {
    this.items = items;
    return this;
  }

  /**
   * The typed return lets set calls chain with setItems.
   */
  @Override
  public CurrencyCollection set(String fieldName, Object value) {
    return (CurrencyCollection) super.set(fieldName, value);
  }

  @Override
  public CurrencyCollection clone() {
    return (CurrencyCollection) super.clone();
  }

}
