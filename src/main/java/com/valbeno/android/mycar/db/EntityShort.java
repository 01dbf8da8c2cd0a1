/*
 * Immutable pair of an entity id and its name, both set once in the constructor.
 */
package com.valbeno.android.mycar.db;

/**
 * Id and name of an entity.
 */
public class EntityShort {

    private final long id;
    private final String name;

    public EntityShort(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
