package com.dranetec.library.internal.consumer.models;

import java.util.ArrayList;

/**
 * <b>UserFetchCallback</b>
 * <p>
 * Callback invoked when userIDList (trackableUsers) is updated.
 * </p>
 */
public interface UserFetchCallback {

    /**
     * invoked when the list of actionIds in consumer is changed
     *
     * @param actionIdsList list of new actionIDs
     */
    void onFetchTrackableUser(ArrayList<String> actionIdsList);

    /**
     * invoked when the action is complete
     *
     * @param userIdsWithActiveActionsList list of user IDs with active actions
     */
    void onUpdateTrackableUser(ArrayList<String> userIdsWithActiveActionsList);
}
