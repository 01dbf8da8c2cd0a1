/*
 * Lists the lifecycle states of a reminder event, each with a numeric value and a lowercase name,
 * and converts either form back to a constant.
 */
package com.valbeno.android.mycar.model;

public enum ReminderEventStatus {

    RUNNING(0, "running"),
    NOTIFIED(1, "notified"),
    SNOOZED(2, "snoozed"),
    CLOSED(3, "closed");

    private final int    value;
    /**
     * This field is separate from Enum.name(), which returns the uppercase constant name rather
     * than this lowercase text.
     */
    private final String name;

    private ReminderEventStatus(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public static ReminderEventStatus parseString(String status) {
        // Matching ignores case. Null or unknown text returns null, so callers must handle a
        // missing status.
        if (RUNNING.name.equalsIgnoreCase(status)) {
            return ReminderEventStatus.RUNNING;
        } else if (SNOOZED.name.equalsIgnoreCase(status)) {
            return ReminderEventStatus.SNOOZED;
        } else if (NOTIFIED.name.equalsIgnoreCase(status)) {
            return ReminderEventStatus.NOTIFIED;
        } else if (CLOSED.name.equalsIgnoreCase(status)) {
            return ReminderEventStatus.CLOSED;
        } else {
            return null;
        }
    }

    static public ReminderEventStatus valueOf(int value) {
        switch (value) {
        case 0:
            return RUNNING;
        case 1:
            return NOTIFIED;
        case 2:
            return SNOOZED;
        case 3:
            return CLOSED;
        }
        // Values outside 0 to 3 return null rather than a default.
        return null;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

}
