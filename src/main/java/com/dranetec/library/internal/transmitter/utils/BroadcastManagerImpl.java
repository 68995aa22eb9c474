/*
 * Sends each user event as an in-process broadcast through LocalBroadcastManager, so only
 * receivers in the same app can see it. Each method builds an Intent with a fixed action string,
 * attaches the user ID and any action ID or location as extras, and sends it at once. Nothing is
 * queued or kept between calls apart from the Context, which every call uses to get the
 * LocalBroadcastManager instance.
 */
package com.dranetec.library.internal.transmitter.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dranetec.library.models.DraneTecLocation;

public class BroadcastManagerImpl implements BroadcastManager {

    /**
     * Supplied by the caller and used only to look up LocalBroadcastManager.
     */
    private Context context;

    public BroadcastManagerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void userConnSuccessfulBroadcast(String userID) {
        // The action strings mix "." and ":" separators. A receiver must register the exact
        // string, e.g. "com.dranetec:onUserTrackingStartedIntent".
        Intent broadcastIntent = new Intent("com.dranetec.UserConnectionSuccessfulIntent");
        // All six events put the user ID under this same key, so one receiver can read it from any
        // of them.
        broadcastIntent.putExtra("com.dranetec:UserID", userID);
        LocalBroadcastManager.getInstance(context).sendBroadcast (broadcastIntent);
    }

    @Override
    public void userCurrentLocationBroadcast(DraneTecLocation location, String userID) {
        Intent broadcastIntent = new Intent("com.dranetec.UserCurrentLocationIntent");
        broadcastIntent.putExtra("com.dranetec:UserID", userID);
        // This key uses "." where the ID key uses ":". DraneTecLocation has to be Parcelable or
        // Serializable for this putExtra overload to compile.
        broadcastIntent.putExtra("com.dranetec.UserCurrentLocation", location);
        LocalBroadcastManager.getInstance(context).sendBroadcast (broadcastIntent);
    }

    @Override
    public void userTrackingStartedBroadcast(String userID) {
        Intent broadcastIntent = new Intent("com.dranetec:onUserTrackingStartedIntent");
        broadcastIntent.putExtra("com.dranetec:UserID", userID);
        LocalBroadcastManager.getInstance(context).sendBroadcast (broadcastIntent);
    }

    @Override
    public void userTrackingEndedBroadcast(String userID) {
        Intent broadcastIntent = new Intent("com.dranetec:onUserTrackingStoppedIntent");
        broadcastIntent.putExtra("com.dranetec:UserID", userID);
        LocalBroadcastManager.getInstance(context).sendBroadcast (broadcastIntent);
    }

    @Override
    public void userActionAssignedBroadcast(String userID, String actionID) {
        Intent broadcastIntent = new Intent("com.dranetec:onActionAssignedIntent");
        broadcastIntent.putExtra("com.dranetec:UserID", userID);
        // Both action events put the action ID under "com.dranetec:ActionID", alongside the user
        // ID.
        broadcastIntent.putExtra("com.dranetec:ActionID", actionID);
        LocalBroadcastManager.getInstance(context).sendBroadcast (broadcastIntent);
    }

    @Override
    public void userActionCompletedBroadcast(String userID, String actionID) {
        Intent broadcastIntent = new Intent("com.dranetec:onActionCompletedIntent");
        broadcastIntent.putExtra("com.dranetec:UserID", userID);
        broadcastIntent.putExtra("com.dranetec:ActionID", actionID);
        LocalBroadcastManager.getInstance(context).sendBroadcast (broadcastIntent);
    }
}
