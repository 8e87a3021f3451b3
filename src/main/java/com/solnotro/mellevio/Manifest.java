/*
 * Holds the maps-receive permission name as a string constant.
 */
package com.solnotro.mellevio;

public final class Manifest {
    public final static class permission {
        public static final String MAPS_RECEIVE = "mellevio.activity.permission.MAPS_RECEIVE";
    }
}
