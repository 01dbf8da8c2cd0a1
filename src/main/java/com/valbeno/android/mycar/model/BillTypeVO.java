/*
 * Bill type value object that converts to and from the field map of the remote store. The two
 * public from methods wrap a Firestore document change or a Realtime Database snapshot in a
 * parser, and the shared private from reads name, desc and lastModified through it. toMap writes
 * the same keys back, so the key strings used for reading and writing must stay identical.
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
 * A bill type (table bills_type).
 */
public class BillTypeVO extends AbstractRemoteVO {

    private String name;
    private String desc;

    public static BillTypeVO from(DocumentChange documentChange) {
        return from(new FirestoreDocumentParser(documentChange.getDocument()));
    }

    public static BillTypeVO from(DataSnapshot dataSnapshot) {
        return from(new FirebaseDataSnapshotParser(dataSnapshot));
    }

    /**
     * Only name, desc and lastModified are read here; every other field keeps its default.
     */
    private static BillTypeVO from(RemoteDocumentParser parser) {
        BillTypeVO vo = new BillTypeVO();
        vo.setName(parser.getString("name"));
        vo.setDesc(parser.getString("desc"));
        vo.setLastModified(parser.getTimeStamp("lastModified"));
        return vo;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Map<String, Object> toMap() {
        RemoteVoMap voMap = new RemoteVoMap();
        // The key names here must match those read in from.
        voMap.setString("name", name);
        voMap.setString("desc", desc);
        voMap.setTimeStamp("lastModified");
        return voMap.getMap();
    }
}
