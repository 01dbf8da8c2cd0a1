/*
 * Holds cursor JSON with no declared fields, so all its properties live in the GenericJson key
 * map.
 */
package com.valbeno.android.mycar.rate.currencyendpoint.model;

/** 
 * Model definition for Cursor.
 */
public final class Cursor extends com.google.api.client.json.GenericJson {

  @Override
  public Cursor set(String fieldName, Object value) {
    // Casts back to Cursor so chained set calls keep this type.
    return (Cursor) super.set(fieldName, value);
  }

  @Override
  public Cursor clone() {
    return (Cursor) super.clone();
  }

}
