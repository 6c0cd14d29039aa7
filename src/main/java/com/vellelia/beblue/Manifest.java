/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package com.vellelia.beblue;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.vellelia.beblue.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.vellelia.beblue.permission.MAPS_RECEIVE";
    }
}
