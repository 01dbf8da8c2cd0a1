package com.valbeno.android.mycar.db.update;

/**
 * Data change interface
 */
public interface DataChange {

    /**
     * Get data type
     *
     * @return Data type
     */
    public DataType getDataType();

    /**
     * Return the entity id
     *
     * @return Entity id
     */
    public long getId();
}
