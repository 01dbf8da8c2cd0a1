/*
 * Lazily created singleton giving the process one shared SoftHashMap cache, to which get and put
 * delegate directly.
 */
package com.valbeno.android.mycar.cache;

public class MyCarsCacheManager {

    private final SoftHashMap cache;

    private static MyCarsCacheManager INSTANCE;

    private MyCarsCacheManager() {
        cache = new SoftHashMap();
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized MyCarsCacheManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MyCarsCacheManager();
        }

        return INSTANCE;
    }

    public Object get(Object key) {
        return cache.get(key);
    }

    public void put(Object key, Object value) {
        cache.put(key, value);
    }

}
