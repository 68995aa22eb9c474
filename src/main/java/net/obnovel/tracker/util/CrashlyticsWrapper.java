/*
 * Static hooks for crash reporting: as written, log and setCrashlyticsKeys have empty bodies and
 * getApiKeyFromStrings returns null, so calls have no effect; CrashlyticsKeys holds key names for
 * user fields.
 */
package net.obnovel.tracker.util;

import android.content.Context;

public class CrashlyticsWrapper {

    public static void log(Exception e) {
    }

    protected static String getApiKeyFromStrings(Context context) {
        return null;
    }


    static Context context;
    public static void setCrashlyticsKeys(Context context) {
    }

    private class CrashlyticsKeys {
        static final String USER_NAME = "name";
        static final String USER_ID = "id";
        static final String USER_PHONE = "phone";
        static final String USER_DEVICE_ID = "device_id";
    }
}
