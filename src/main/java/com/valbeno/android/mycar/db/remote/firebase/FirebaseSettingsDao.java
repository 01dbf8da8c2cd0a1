/*
 * Syncs app preferences between Firebase and the local SharedPreferences rather than database
 * rows. Each incoming snapshot writes one key/value pair into SharedPreferences. Insert and update
 * push one pair under this DAO's path, skipping names that are null, start with "xx_" or "drt", or
 * contain a space. Both delete methods do nothing, so this DAO never removes remote entries.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.content.SharedPreferences;
import android.util.Log;

import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.remote.AbstractRemoteDao;
import com.valbeno.android.mycar.db.remote.RemotePref;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.a.b_2;

/**
 * Remote Settings preferences DAO
 */
class FirebaseSettingsDao  extends AbstractRemoteDao {

    private static final String TAG = "FirebaseSettingsDao";

    private static FirebaseSettingsDao instance;
    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized FirebaseSettingsDao getInstance() {
        if (instance == null) {
            instance = new FirebaseSettingsDao();
        }
        return instance;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.PREFS;
    }

    @Override
    public void delete(FirebaseDb db, String id) {
        // Do nothing
    }

    @Override
    public void deleteByCar(FirebaseDb db, String id) {
        // Do nothing
    }

    @Override
    protected long manageRemoteUpdate(b_2 dataSnapshot) {
        final SharedPreferences.Editor editor = PreferencesHelper.getSharedPreferences().edit();

        // d() is the snapshot key, a() its value
        final String prefName = dataSnapshot.d();
        // The value is cast to String, so a snapshot holding any other type throws
        // ClassCastException before anything is written.
        final String prefValue = (String) dataSnapshot.a();
        setPreference(prefName, editor, prefValue);

        // apply() saves the edit asynchronously; the method then returns 0 instead of a
        // last-modified time.
        editor.apply();

        return 0L;
    }

    @Override
    public void insert(FirebaseDb db, RemoteVO obj) {
        // Inserting goes through update, so it gets the same name filtering and the same single
        // write.
        update(db, obj);
    }

    @Override
    public void update(FirebaseDb db, RemoteVO obj) {
        final RemotePref remote = (RemotePref)obj;
        // The null check must come first, because the startsWith and contains calls that follow
        // would throw on a null name.
        if (null == remote.getPrefName() || remote.getPrefName().startsWith("xx_") ||
                remote.getPrefName().startsWith("drt") ||
                remote.getPrefName().contains(" ")) {
            return;
        }
        db.mDatabase.a(getPath(db))
                .a(remote.getPrefName())
                .a((Object) remote.getPrefValue());
    }

    /**
     * Set a preference item
     * @param prefKey The key
     * @param editor The preferences editor
     * @param value The value
     */
    public static void setPreference(String prefKey, SharedPreferences.Editor editor, String value) {
        if (null == value || null == prefKey) {
            return;
        }
        // "drt" keys are skipped in both directions: update never sends them and this never stores
        // them locally.
        if (prefKey.startsWith("drt")) { // Skip "drt" preferences
            return;
        }
        // Set preference
        if (prefKey.endsWith("_b")) {
            editor.putBoolean(prefKey, Boolean.valueOf(value));
        }else {
            editor.putString(prefKey, value);
        }
        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, "  Pref:" + prefKey + "=" + value);
        }
    }
}
