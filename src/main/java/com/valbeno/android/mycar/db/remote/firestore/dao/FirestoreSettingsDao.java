/*
 * Keeps the user's app preferences in step with a single Firestore document named "user" under
 * this DAO's collection path. Outgoing, insert and update both end in update, which drops
 * preference names that are null, start with "xx_" or "drt", or contain a space, and otherwise
 * pushes the value's field map into that document. Incoming, manageRemoteUpdate runs every field
 * of a changed document through setPreference, which collects the differing values in one
 * SharedPreferences editor that is applied only if something changed. Deletes and local record
 * writes do nothing for this entity.
 */
package com.valbeno.android.mycar.db.remote.firestore.dao;

import android.content.SharedPreferences;
import android.util.Log;

import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.remote.RemotePref;
import com.valbeno.android.mycar.db.remote.firestore.AbstractFirestoreRemoteDao;
import com.valbeno.android.mycar.db.remote.firestore.FirestoreDb;
import com.valbeno.android.mycar.model.RemoteVO;
import com.valbeno.android.mycar.model.meta.EntityType;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;

import java.util.Map;

/**
 * Firestore user preferences dao implementation
 */
class FirestoreSettingsDao extends AbstractFirestoreRemoteDao {

    private static final String TAG = "FirestoreSettingsDao";

    /**
     * Lazily created singleton; getInstance is synchronized on the class, so concurrent first
     * calls still build only one instance.
     */
    private static FirestoreSettingsDao instance;

    /**
     * Get DAO instance
     *
     * @return Dao instance
     */
    public static synchronized FirestoreSettingsDao getInstance() {
        if (instance == null) {
            instance = new FirestoreSettingsDao();
        }
        return instance;
    }

    /**
     * Set preference
     *
     * @param prefKey     Preference key
     * @param editor      Preference editor
     * @param keyValueStr Value
     * @return Updated?
     */
    private static boolean setPreference(String prefKey,
                                         SharedPreferences.Editor editor,
                                         String keyValueStr) {
        // Returns true only when the editor was given a new value, which tells the caller whether
        // a write is needed; a null key or value leaves it false.
        boolean result = false;
        if ((keyValueStr != null) && (prefKey != null)) {
            // Preferences starting with "drt" are skipped
            if (prefKey.startsWith("drt")) {
                return false;
            }
            PreferencesHolder holder = PreferencesHelper.getInstance().getHolder();

            // The key suffix picks the type: for "_b" keys, the text "true" becomes Boolean.TRUE
            // and any other text, such as "yes", becomes false, and the value is written only when
            // it differs from the current local one.
            if (prefKey.endsWith("_b")) { // Boolean
                Boolean keyValue = Boolean.valueOf(keyValueStr);
                if (!keyValue.equals(holder.getBooleanPref(prefKey))) {
                    editor.putBoolean(prefKey, keyValue);
                    result = true;
                }
            } else { // String
                // Every other key is stored as a plain string, and again only when it differs.
                if (!keyValueStr.equals(holder.getStringPref(prefKey))) {
                    editor.putString(prefKey, keyValueStr);
                    result = true;
                }
            }
            if (ApplicationUtils.isDebug()) {
                Log.d(TAG, "  Pref:" + prefKey + "=" + keyValueStr);
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected EntityType getEntityType() {
        return EntityType.PREFS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void insert(FirestoreDb firestoreDb, RemoteVO remoteVO) {
        update(firestoreDb, remoteVO);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete(final FirestoreDb firestoreDb, final String id) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteByCar(final FirestoreDb firestoreDb, final String carId) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(FirestoreDb firestoreDb, RemoteVO remoteVO) {
        // The cast means only RemotePref values may be passed here; any other RemoteVO type throws
        // ClassCastException.
        RemotePref prefs = (RemotePref) remoteVO;
        String prefName = prefs.getPrefName();
        // Validations: don't save preference if it has no name,
        // starts with "xx_" or "drt", or contains a space
        if ((prefName != null) && (!prefs.getPrefName().startsWith("xx_")) &&
                (!prefs.getPrefName().startsWith("drt")) && (!prefs.getPrefName().contains(" "))) {
            // All preferences share one document, so each call merges just this preference's
            // fields into it rather than creating one document per key.
            DocumentReference docRef = firestoreDb.getDatabase()
                    .collection(getCollectionPath(firestoreDb))
                    .document("user");
            if (docRef != null) {
                docRef.update(remoteVO.toMap());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected RemoteVO getRemoteVOFromDocument(DocumentChange document) {
        // Not needed
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected long manageRemoteUpdate(DocumentChange document) {
        boolean updated = false;
        SharedPreferences.Editor editor =
                PreferencesHelper.getSharedPreferences().edit();
        // Items
        for (Map.Entry<String, Object> entry : document.getDocument().getData().entrySet()) {
            // Each field value is cast to String, so the remote document must hold only string
            // values; |= is used instead of || so that every entry is still processed after the
            // first change.
            updated |= setPreference(entry.getKey(), editor, (String) entry.getValue());
        }
        if (updated) {
            // A single apply writes all collected changes together; when nothing changed, the
            // editor is dropped and no write happens.
            editor.apply();
        }

        // Remote lastModified is not used for user settings
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createRecord(MyCarDbAdapter mDbHelper, RemoteVO remoteVO) {
        // Not implemented
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateRecord(MyCarDbAdapter mDbHelper, RemoteVO remoteVO) {
        // Not implemented
    }
}
