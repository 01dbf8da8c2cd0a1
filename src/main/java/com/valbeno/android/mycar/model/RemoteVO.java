/*
 * Contract for synced records: local id, remote key, last-modified time, and a map form for remote
 * writing.
 */
package com.valbeno.android.mycar.model;

import java.util.Map;

/**
 * Remote value object.
 *
 */
public interface RemoteVO {

    long getId();

    void setId(long id);

    String getRemoteKey();

    void setRemoteKey(String key);

    long getLastModified();

    void setLastModified(long lastModified);

    Map<String, Object> toMap();
}
