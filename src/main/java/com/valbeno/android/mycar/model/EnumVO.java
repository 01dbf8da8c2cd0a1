/*
 * Value object for user-editable list entries, converted to and from the remote store's field map.
 * Both public from methods wrap a Firestore change or a Realtime Database snapshot in a parser,
 * and the shared from reads code, parentId and lastModified. The category is neither read by from
 * nor written by toMap, so it is only available after setCategory is called.
 */
package com.valbeno.android.mycar.model;

import com.valbeno.android.mycar.db.remote.RemoteDocumentParser;
import com.valbeno.android.mycar.db.remote.RemoteVoMap;
import com.valbeno.android.mycar.db.remote.firebase.FirebaseDataSnapshotParser;
import com.valbeno.android.mycar.db.remote.firestore.FirestoreDocumentParser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.firestore.DocumentChange;

import java.util.Map;

/**
 * A value of a user-editable list (table enums): fuel subtype, payment method, road type, tag...
 */
public class EnumVO extends AbstractRemoteVO {

    private String category;
    private String code;
    /**
     * Starts at -1 rather than 0 when no parent value is set.
     */
    private long parentId = -1;

    public static EnumVO from(DocumentChange documentChange) {
        return from(new FirestoreDocumentParser(documentChange.getDocument()));
    }

    public static EnumVO from(DataSnapshot dataSnapshot) {
        return from(new FirebaseDataSnapshotParser(dataSnapshot));
    }

    /**
     * The category is not part of the remote data and stays null on objects built here.
     */
    private static EnumVO from(RemoteDocumentParser parser) {
        EnumVO vo = new EnumVO();
        vo.setCode(parser.getString("code"));
        vo.setParentId(parser.getLong("parentId"));
        vo.setLastModified(parser.getTimeStamp("lastModified"));
        return vo;
    }

    public String getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    public long getParentId() {
        return parentId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    @Override
    public Map<String, Object> toMap() {
        RemoteVoMap voMap = new RemoteVoMap();
        voMap.setString("code", code);
        // Always written, including the -1 default, and read back under the same key.
        voMap.setLong("parentId", parentId);
        voMap.setTimeStamp("lastModified");
        return voMap.getMap();
    }
}
