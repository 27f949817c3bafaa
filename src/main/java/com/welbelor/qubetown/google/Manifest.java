package com.welbelor.qubetown.google;

/**
 * Custom permissions declared by the application.
 */
public final class Manifest {

    public static final class permission {
        /**
         * Prefixed with the app package; must equal the declared permission name.
         */
        public static final String C2D_MESSAGE="com.welbelor.qubetown.google.permission.C2D_MESSAGE";
    };
}
