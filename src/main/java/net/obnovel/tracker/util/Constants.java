/*
 * App-wide constants: the shared preferences file name, a share request code, and minute values
 * for hour conversion, half-hour rounding and an ETA marker limit.
 */
package net.obnovel.tracker.util;

public class Constants {

    public static final String TAG = "Constants";
    public static final String SHARED_PREFERENCES_NAME = "io.dranetec.meta";
    public static final int SHARE_REQUEST_CODE = 200;

    public static final int MINUTES_IN_AN_HOUR = 60;
    public static final int MINUTES_TO_ROUND_OFF_TO_HOUR = MINUTES_IN_AN_HOUR / 2;
    public static final int MINUTES_ON_ETA_MARKER_LIMIT = 199;
}
