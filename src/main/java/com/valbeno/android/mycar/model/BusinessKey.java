/*
 * Pairs a string business key with a numeric primary key.
 */
package com.valbeno.android.mycar.model;

public interface BusinessKey {

    String getBK();

    long getPK();
}
