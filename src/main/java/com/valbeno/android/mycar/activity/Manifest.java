package com.valbeno.android.mycar.activity;

/**
 * Holds the permission name constants declared for this application package.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission required by the push service
         */
        public static final String C2D_MESSAGE = "com.valbeno.android.mycar.activity.permission.C2D_MESSAGE";
    }
}
