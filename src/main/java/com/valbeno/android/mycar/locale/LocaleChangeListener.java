package com.valbeno.android.mycar.locale;

/**
 * To implement this interface Activity  has to implement method of localeChanged()
 */
public interface LocaleChangeListener {
    /**
     * This is the only callback, and it carries no details of the change.
     */
    void localeChanged();
}
