package com.valbeno.android.mycar.rate.currencyendpoint.model;


/** 
 * Model definition for QueryResultsEntity.
 */
public final class QueryResultsEntity extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Cursor cursorAfter;

  /**
   * @return value or {@code null} for none
   */
  public Cursor getCursorAfter() {
    // Null when the field was absent; Cursor declares no fields, so its content is reachable only
    // through its unknown keys.
    return cursorAfter;
  }

  /**
   * @param cursorAfter cursorAfter or {@code null} for none
   */
  public QueryResultsEntity setCursorAfter(Cursor cursorAfter) {
    this.cursorAfter = cursorAfter;
    return this;
  }

  @Override
  public QueryResultsEntity set(String fieldName, Object value) {
    return (QueryResultsEntity) super.set(fieldName, value);
  }

  @Override
  public QueryResultsEntity clone() {
    return (QueryResultsEntity) super.clone();
  }

}
