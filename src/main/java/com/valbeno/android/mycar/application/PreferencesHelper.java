/*
 * Keeps one process-wide helper that owns a PreferencesHolder and tracks every listener registered
 * on the default SharedPreferences, so the whole set can be unregistered and re-registered
 * together. initInstance must run before any other member: it stores the context that the other
 * calls pass to PreferenceManager and creates the holder, which becomes the first registered
 * listener.
 */
package com.valbeno.android.mycar.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Class to handle the preferences listener
 */
public class PreferencesHelper {
    /**
     * Null until initInstance runs, so getInstance returns null before then.
     */
    private static PreferencesHelper PREFS_HELPER;
    private static Context INIT_CONTEXT;
    private static PreferencesHolder PREFS_HOLDER;

    /**
     * Static and a HashSet, so adding the same listener twice keeps one entry. The set outlives
     * unregistering, which lets enablePrefsListeners restore the listeners. It also keeps them
     * strongly reachable, since SharedPreferences holds registered listeners only weakly.
     */
    private static final Set<OnSharedPreferenceChangeListener> prefsListener = new HashSet<OnSharedPreferenceChangeListener>();

    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(INIT_CONTEXT);
    }

    /**
     * Singleton
     * @return the preferences helper singleton
     */
    public static PreferencesHelper getInstance() {
        return PREFS_HELPER;
    }

    /**
     * Init the instance and return the preferences helper
     * @param appContext the application context
     * @return the preferences helper
     */
    public static PreferencesHelper initInstance(final Context appContext) {
        // Must be set before the constructor runs, because the constructor's listener registration
        // reads INIT_CONTEXT.
        INIT_CONTEXT = appContext;
        PREFS_HELPER = new PreferencesHelper(appContext);
        return PREFS_HELPER;
    }

    /**
     * Private constructor for the singleton instance
     * @param appContext the application context
     */
    private PreferencesHelper(final Context appContext) {
        PREFS_HOLDER = new PreferencesHolder(appContext);
        addOnSharedPreferenceChangeListener(PREFS_HOLDER);
    }

    public void addOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        prefsListener.add(listener);
        PreferenceManager.getDefaultSharedPreferences(INIT_CONTEXT).
                registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Only unregisters; the entries stay in the set for a later enablePrefsListeners.
     */
    public void disablePrefsListeners() {
        for (OnSharedPreferenceChangeListener listener : prefsListener) {
            PreferenceManager.getDefaultSharedPreferences(INIT_CONTEXT).
                    unregisterOnSharedPreferenceChangeListener(listener);
        }
    }

    public void enablePrefsListeners() {
        for (OnSharedPreferenceChangeListener listener : prefsListener) {
            PreferenceManager.getDefaultSharedPreferences(INIT_CONTEXT).
                    registerOnSharedPreferenceChangeListener(listener);
        }
        // The holder got no change callbacks while it was unregistered, so it is asked to update
        // all its values.
        PREFS_HOLDER.updateAllPrefs();
    }

    /**
     * Getter for the preferences holder
     *
     * @return the preferences holder
     */
    public PreferencesHolder getHolder() {
        return PREFS_HOLDER;
    }

    public void removeOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        prefsListener.remove(listener);
        PreferenceManager.getDefaultSharedPreferences(INIT_CONTEXT).
                unregisterOnSharedPreferenceChangeListener(listener);
    }
}
