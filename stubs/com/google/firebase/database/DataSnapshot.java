// Stand-in for the Firebase Realtime Database DataSnapshot (com.google.firebase:firebase-database):
// a read-only view of a value tree (maps of children).
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        // A slashed path is one key here; Firebase walks each segment.
        return new DataSnapshot(hasChild(path) ? ((Map<?, ?>) value).get(path) : null);
    }

    public boolean hasChild(String path) {
        return value instanceof Map && ((Map<?, ?>) value).containsKey(path);
    }

    public Object getValue() {
        return value;
    }
}
