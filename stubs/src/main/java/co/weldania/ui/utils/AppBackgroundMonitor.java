// Stand-in for co.weldania.ui.utils.AppBackgroundMonitor of the chat library's UI, which can't be
// had: a switch for watching whether the app is in the background.
package co.weldania.ui.utils;

public class AppBackgroundMonitor {

    private static final AppBackgroundMonitor instance = new AppBackgroundMonitor();

    private boolean enabled;

    public static AppBackgroundMonitor shared() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
