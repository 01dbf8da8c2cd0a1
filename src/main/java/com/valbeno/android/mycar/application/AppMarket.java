/*
 * Store choices, each carrying the store links for the free and pro app and a suffix that
 * ApplicationUtils appends to the version name sent to analytics. Every constant uses the
 * three-argument constructor, which parses both links into Uri values.
 */
package com.valbeno.android.mycar.application;

import android.net.Uri;

public enum AppMarket {

    PLAYSTORE("", // market://details?id=pname
            "market://details?id=com.valbeno.android.mycar.activity", "market://details?id=com.valbeno.android.mycarpro"),

    AMAZON("amazon",
            "amzn://apps/android?p=com.valbeno.android.mycar.activity", "amzn://apps/android?p=com.valbeno.android.mycarpro"),

    SAMSUNG("samsung", // samsungapps://ProductDetail/com.samsung.sample
            "samsungapps://ProductDetail/com.valbeno.android.mycar.activity", "market://details?id=com.valbeno.android.mycarpro");

    /**
     * Empty for PLAYSTORE, so tracker versions from that build carry no suffix.
     */
    private String marketSuffix;

    private Uri mycarsMarketUri;

    private Uri mycarsProMarketUri;

    private AppMarket(final String suffix) {
        this.marketSuffix = suffix;
    }

    private AppMarket(final String suffix, final String mycarsUri, final String mycarsProUri) {
        this.mycarsMarketUri = Uri.parse(mycarsUri);
        this.mycarsProMarketUri = Uri.parse(mycarsProUri);
        this.marketSuffix = suffix;
    }

    public String getMarketSuffix() {
        return this.marketSuffix;
    }

    public Uri getMyCarsMarketUri() {
        return this.mycarsMarketUri;
    }

    public Uri getMyCarsProUri() {
        return this.mycarsProMarketUri;
    }

    /**
     * True when a pro link was set; only the three-argument constructor sets one.
     */
    public boolean withPro() {
        return this.mycarsProMarketUri != null;
    }
}
