// Stand-in for co.weldania.core.session.ChatSDK of the chat library that can't be had: its
// configuration and error log, as far as the app calls them.
package co.weldania.core.session;

import android.util.Log;

public class ChatSDK {

    private static final Configuration config = new Configuration();

    public static Configuration config() {
        return config;
    }

    public static void logError(Throwable t) {
        Log.e("ChatSDK", String.valueOf(t.getMessage()), t);
    }

    public static class Configuration {
        /** Storage bucket for uploads; null or empty means the default one. */
        public String firebaseStorageUrl;
    }
}
