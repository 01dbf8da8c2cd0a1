package com.valbeno.android.mycar.model;

/**
 * Id of a refuel and its distance in the user's unit.
 */
public class RefuelDistanceVO {

    private long id;
    /**
     * double, so fractional distances are kept as they are.
     */
    private double distance;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
