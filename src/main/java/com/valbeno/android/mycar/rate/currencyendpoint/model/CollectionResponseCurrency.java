package com.valbeno.android.mycar.rate.currencyendpoint.model;

import com.google.api.client.util.g_2;
import com.google.api.client.util.m_2;

import java.util.List;

/** 
 * Model definition for CollectionResponseCurrency.
 */
public final class CollectionResponseCurrency extends t6.b_2 {

  /**
   * The value may be {@code null}.
   */
  @m_2
  private List<Currency> items;

  static {
    // reference the item type when this class loads
    g_2.i(Currency.class);
  }

  /**
   * The value may be {@code null}.
   */
  @m_2
  private String nextPageToken;

  /**
   * @return value or {@code null} for none
   */
  public List<Currency> getItems() {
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
    this.nextPageToken = nextPageToken;
    return this;
  }

  @Override
  public CollectionResponseCurrency set(String fieldName, Object value) {
    return (CollectionResponseCurrency) super.set(fieldName, value);
  }

  @Override
  public CollectionResponseCurrency clone() {
    return (CollectionResponseCurrency) super.clone();
  }

}
