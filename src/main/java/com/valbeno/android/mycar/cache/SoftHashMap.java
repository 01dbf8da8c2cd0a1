package com.valbeno.android.mycar.cache;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Map whose values are softly referenced: the garbage collector may drop them under memory pressure.
 */
public class SoftHashMap {

    private final Map<Object, SoftReference<Object>> map = new HashMap<>();

    public synchronized Object get(Object key) {
        SoftReference<Object> ref = map.get(key);
        Object value = ref == null ? null : ref.get();
        // A cleared reference removes its entry. A stored null behaves the same, so it reads as
        // absent.
        if (ref != null && value == null) {
            map.remove(key);
        }
        return value;
    }

    public synchronized void put(Object key, Object value) {
        map.put(key, new SoftReference<>(value));
    }
}
