/*
 * Lists the distinct ISO currency codes of the locales NumberFormat supports and names the minor
 * unit of a currency.
 */
package com.valbeno.android.utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class CurrencyHelper {

    public static List<String> getAllCurrencyCodes() {
        List<String> allCurrencies = new ArrayList<String>();
        Locale[] locales = NumberFormat.getAvailableLocales();
        for (Locale locale : locales) {
            String isoCode = NumberFormat.getCurrencyInstance(locale).getCurrency().getCurrencyCode();
            // "XXX" means no currency
            if (!isoCode.equals("XXX") && !allCurrencies.contains(isoCode)) {
                allCurrencies.add(isoCode);
            }
        }

        return allCurrencies;
    }



    public static String getCurrencyCents(String currencyCode) {
        String currencyCent = "cents";
        // Only GBP gets "pence"; every other code gets "cents", and a null code throws
        // NullPointerException.
        if (currencyCode.equals("GBP")) {
            currencyCent = "pence";
        }

        return currencyCent;
    }




}
