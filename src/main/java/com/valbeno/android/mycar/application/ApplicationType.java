/*
 * Build kind that ApplicationUtils compares with its fixed APP_TYPE to answer isProd, isTest and
 * isDebug.
 */
package com.valbeno.android.mycar.application;

public enum ApplicationType {

    PROD,
    TEST;

}
