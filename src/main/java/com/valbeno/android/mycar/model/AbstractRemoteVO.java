/*
 * Holds the local id, remote key and last-modified time shared by remotely synced value objects,
 * and writes them to an Android Parcel. The Parcel order is id, remoteKey, then lastModified, and
 * subclasses append their own fields after these.
 */
package com.valbeno.android.mycar.model;

import android.os.Parcel;

public abstract class AbstractRemoteVO implements RemoteVO {

    protected long id;
    protected long lastModified;
    protected String remoteKey;

    protected AbstractRemoteVO() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. A subclass must call this before
     * reading its own fields so the Parcel position lines up.
     */
    protected AbstractRemoteVO(Parcel psource) {
        id = psource.readLong();
        remoteKey = psource.readString();
        lastModified = psource.readLong();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public String getRemoteKey() {
        return remoteKey;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public void setRemoteKey(String remoteKey) {
        this.remoteKey = remoteKey;
    }

    /**
     * Subclasses must call this first so their fields follow the three shared ones.
     */
    public void writeToParcel(Parcel pdest, int pflags) {
        pdest.writeLong(id);
        pdest.writeString(remoteKey);
        pdest.writeLong(lastModified);
    }
}
