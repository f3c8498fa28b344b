package com.calteren.mylaquila;

public final class Manifest {
    /**
     * Both permission names start with this app's package, com.calteren.mylaquila.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.calteren.mylaquila.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.calteren.mylaquila.permission.MAPS_RECEIVE";
    }
}
