package com.apps.hindi.india.history;

/**
 *  Permission names declared by this app.
 *
 */

public final class Manifest {

    /**
     * Lower-case nested class name mirrors the Android manifest permission style; the string must
     * match the declared permission exactly.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.apps.hindi.india.history.permission.C2D_MESSAGE";
    }
}
