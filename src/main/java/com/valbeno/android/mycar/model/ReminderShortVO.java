/*
 * Plain holder of the fields that tell reminders apart: id, car, reminder type, and either a
 * target id or a free name. It has no logic of its own; reminderType and otherName stay null until
 * set, and the ids default to 0.
 */
package com.valbeno.android.mycar.model;

/**
 * The fields that identify a reminder: car, type and target (service category, bill type) or other name.
 */
public class ReminderShortVO {

    private long id;
    private long carId;
    private long targetId;
    private ReminderType reminderType;
    private String otherName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCarId() {
        return carId;
    }

    public void setCarId(long carId) {
        this.carId = carId;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public ReminderType getReminderType() {
        return reminderType;
    }

    public void setReminderType(ReminderType reminderType) {
        this.reminderType = reminderType;
    }

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }
}
