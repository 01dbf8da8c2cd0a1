/*
 * Syncs app preferences with the remote store as name/value pairs. On the way out, insert
 * delegates to update. update passes getPath, the preference name and its value through
 * firebaseDb.mDatabase, unless the name is null, starts with xx_ or drt, or contains a space.
 * delete and deleteByCar do nothing. On the way in, manageRemoteUpdate writes one snapshot into
 * shared preferences through setPreference and reports 0.
 */
package com.valbeno.android.mycar.db.remote.firebase;

import android.content.SharedPreferences;
import android.util.Log;

import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.remote.RemotePref;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.database.a_2;

class FirebaseSettingsDaoFirebase extends AbstractFirebaseRemoteDao {

    private static final String TAG = "FirebaseSettingsDao";

    private static FirebaseSettingsDaoFirebase instance;

    public static synchronized FirebaseSettingsDaoFirebase getInstance() {
        if (instance == null) {
            instance = new FirebaseSettingsDaoFirebase();
        }
        return instance;
    }


    @Override
    public void delete(FirebaseDb firebaseDb, String key) {
        //Not supported
    }

    @Override
    public void deleteByCar(FirebaseDb firebaseDb, String key) {
        //Not supported
    }

    /**
     * Insert and update share one path, so a new preference and a changed one are pushed the same
     * way.
     */
    @Override
    public void insert(FirebaseDb firebaseDb, RemoteVO remoteVO) {
        update(firebaseDb, remoteVO);
    }

    @Override
    public void update(FirebaseDb firebaseDb, RemoteVO remoteVO) {
        // Preferences prefixed with xx_ or drt, or containing spaces, are never pushed
        RemotePref pref = (RemotePref) remoteVO;
        // For example, 'xx_temp', 'drt_key' and 'my pref' are skipped, while 'units' passes. The
        // null check comes first so the string tests cannot throw.
        if (pref.getPrefName() != null && !pref.getPrefName().startsWith("xx_") && !pref.getPrefName().startsWith("drt") && !pref.getPrefName().contains(" ")) {
            firebaseDb.mDatabase
                    .g(getPath(firebaseDb))
                    .x(pref.getPrefName())
                    .B(pref.getPrefValue());
        }
    }

    @Override
    protected long manageRemoteUpdate(final a_2 snapshot) {
        // Get the shared preferences editor
        SharedPreferences.Editor editor = PreferencesHelper.getSharedPreferences().edit();

        // The value is cast to String, so a value of another type throws ClassCastException before
        // the editor is touched.
        setPreference(snapshot.e(), editor, (String) snapshot.g());

        // apply saves the edit asynchronously; without this call the change would not be stored.
        editor.apply();

        // Returns 0 rather than a timestamp for preferences.
        return 0;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.PREFS;
    }

    /**
     * Being public and static, this can be called without an instance. Keys ending in _b are
     * stored as booleans: 'true' in any letter case gives true and every other string gives false,
     * so 'sound_b'='yes' stores false. A null key or value is skipped.
     */
    public static void setPreference(String key, SharedPreferences.Editor editor, String value) {
        // Preferences prefixed with drt are never set
        if (value != null && key != null && !key.startsWith("drt")) {
            if (key.endsWith("_b")) {
                editor.putBoolean(key, Boolean.valueOf(value));
            } else {
                editor.putString(key, value);
            }
            // The value is logged only when ApplicationUtils.isDebug() reports true.
            if (ApplicationUtils.isDebug()) {
                Log.d(TAG, "  Pref:" + key + "=" + value);
            }
        }
    }

}
