/*
 * Connects a consumer component to the app's activity lifecycle. The constructor keeps the context
 * and preferences, registers a power-save-mode broadcast receiver on the application context, and
 * registers this object for activity lifecycle callbacks on the Application. After that, every
 * activity resume calls pollForUpdates and registers the receiver, every pause calls
 * invalidateAllTimers and unregisters it, and every stop unregisters it too. The
 * powerSaverModeRegistered flag is the state these calls share; it keeps register and unregister
 * paired across repeated lifecycle events.
 */
package com.dranetec.library.internal.consumer;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.dranetec.library.internal.common.logging.HTLog;
import com.dranetec.library.internal.common.util.UserPreferences;
import com.dranetec.library.internal.consumer.models.UserFetchCallback;
import com.dranetec.library.models.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConsumerClient implements UserFetchCallback, Application.ActivityLifecycleCallbacks {

    public static final String TAG = "ConsumerClient";
    private Context mContext;
    private HashMap<String, String> currentActionStatusList;


    /**
     * True while the receiver is registered; registerPowerSaverModeReceiver reads and flips it so
     * the same receiver is never registered twice or unregistered when it is not registered.
     */
    private boolean powerSaverModeRegistered = false;
    private UserPreferences userPreferences;
    /**
     * Registered for the "android.os.action.POWER_SAVE_MODE_CHANGED" broadcast in
     * registerPowerSaverModeReceiver.
     */
    private BroadcastReceiver mPowerSaverModeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            }
        }
    };

    public UserPreferences getUserPreferences() {
        return userPreferences;
    }

    /**
     * The receiver is registered on the application context, so the registration is not bound to
     * the lifetime of whatever context the caller passes in.
     */
    public ConsumerClient(Context context, UserPreferences userPreferences) {
        this.mContext = context;
        this.userPreferences = userPreferences;
        this.currentActionStatusList = new HashMap<>();
        registerPowerSaverModeReceiver(mContext.getApplicationContext(), true);

        // From this point, lifecycle events of every activity in the process reach this object.
        setApplicationInstance(context);
    }

    /**
     * The application context must be an Application instance, or the cast throws
     * ClassCastException.
     */
    private void setApplicationInstance(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    /**
     * Register PowerSaverModeReceiver
     *
     * @param shouldRegister true: register; false: unregister
     */
    private void registerPowerSaverModeReceiver(Context applicationContext, boolean shouldRegister) {
        // For example, a resume registers the receiver (flag false to true) and a pause
        // unregisters it (true to false). The following stop then sees false and skips, so
        // unregisterReceiver is not called a second time. Any IllegalArgumentException is logged
        // and not rethrown, and the flag has already been flipped by then.
        try {
            if (shouldRegister && !powerSaverModeRegistered) {
                powerSaverModeRegistered = true;
                applicationContext.registerReceiver(mPowerSaverModeChangedReceiver, new IntentFilter("android.os.action.POWER_SAVE_MODE_CHANGED"));
            } else if (!shouldRegister && powerSaverModeRegistered) {
                powerSaverModeRegistered = false;
                applicationContext.unregisterReceiver(mPowerSaverModeChangedReceiver);
            }
        } catch (IllegalArgumentException e) {
            HTLog.e(TAG, "Exception occurred while registerPowerSaverModeReceiver(" + shouldRegister + "): " + e);
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        pollForUpdates();
        registerPowerSaverModeReceiver(activity.getApplicationContext(), true);
    }

    public void pollForUpdates() {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        invalidateAllTimers();
        registerPowerSaverModeReceiver(activity.getApplicationContext(), false);
    }

    public void invalidateAllTimers() {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // After a pause this is a no-op, because the pause has already cleared
        // powerSaverModeRegistered.
        registerPowerSaverModeReceiver(activity.getApplicationContext(), false);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onUpdateTrackableUser(ArrayList<String> updatedUserIdList) {
    }

    public List<Action> removeActionID(List<String> userIds) {

        return null;
    }

    public String removeCollectionIdFromActionStore() {
        return null;
    }

    public String removeLookupIdFromActionStore() {
        return null;
    }

    @Override
    public void onFetchTrackableUser(ArrayList<String> updatedUserIdList) {

    }
}
