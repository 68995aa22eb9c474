/*
 * Declares the six user events the transmitter reports. Each one carries the user ID, the action
 * events add an action ID, and the location event adds a location.
 */
package com.dranetec.library.internal.transmitter.utils;

import com.dranetec.library.models.DraneTecLocation;

public interface BroadcastManager {

    void userConnSuccessfulBroadcast(String userID);

    void userCurrentLocationBroadcast(DraneTecLocation location, String userID);

    void userTrackingStartedBroadcast(String userID);

    void userTrackingEndedBroadcast(String userID);

    void userActionAssignedBroadcast(String userID, String actionID);

    void userActionCompletedBroadcast(String userID, String actionID);
}
