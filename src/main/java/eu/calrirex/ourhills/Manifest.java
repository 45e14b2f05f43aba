/*
 * Keeps a permission name as a string constant so code can use the field instead of repeating the
 * literal.
 */
package eu.calrirex.ourhills;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="info.androidhive.googlemapsv2.permission.MAPS_RECEIVE";
    }
}
