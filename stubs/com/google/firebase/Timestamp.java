// Stand-in for com.google.firebase.Timestamp (firebase-common): a point in time.
package com.google.firebase;

import java.util.Date;

/**
 * No equals here, so equal times are unequal objects, unlike Firebase's Timestamp.
 */
public class Timestamp {

    private final long millis;

    public Timestamp(Date date) {
        this.millis = date.getTime();
    }

    public Date toDate() {
        return new Date(millis);
    }
}
