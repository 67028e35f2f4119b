/*
 * Holds one permission name string constant under Manifest.permission.
 */
package com.dalleno.info;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE = "com.ebdaadt.qckly.permission.MAPS_RECEIVE";
    }
}
