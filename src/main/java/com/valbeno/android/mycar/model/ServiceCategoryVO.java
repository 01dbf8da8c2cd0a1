/*
 * Service category value object converted to and from the remote store's field map. Both public
 * from methods wrap a Firestore change or a Realtime Database snapshot in a parser, and the shared
 * from reads name, desc, the two flags and lastModified. toMap writes the same keys back.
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
 * A service category (table services).
 */
public class ServiceCategoryVO extends AbstractRemoteVO {

    private String name;
    private String desc;
    /**
     * Both flags start as true, so new categories are active and can be deleted unless told
     * otherwise.
     */
    private boolean active = true;
    private boolean deletable = true;

    public static ServiceCategoryVO from(DocumentChange documentChange) {
        return from(new FirestoreDocumentParser(documentChange.getDocument()));
    }

    public static ServiceCategoryVO from(DataSnapshot dataSnapshot) {
        return from(new FirebaseDataSnapshotParser(dataSnapshot));
    }

    private static ServiceCategoryVO from(RemoteDocumentParser parser) {
        ServiceCategoryVO vo = new ServiceCategoryVO();
        vo.setName(parser.getString("name"));
        vo.setDesc(parser.getString("desc"));
        // A missing isActive or isDeletable key reads as true, the same default as the fields.
        vo.setActive(parser.getBoolean("isActive", true));
        vo.setDeletable(parser.getBoolean("isDeletable", true));
        vo.setLastModified(parser.getTimeStamp("lastModified"));
        return vo;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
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
        voMap.setString("name", name);
        voMap.setString("desc", desc);
        // Passes the same default of true that the reader uses for these keys.
        voMap.setBoolean("isActive", active, true);
        voMap.setBoolean("isDeletable", deletable, true);
        voMap.setTimeStamp("lastModified");
        return voMap.getMap();
    }
}
