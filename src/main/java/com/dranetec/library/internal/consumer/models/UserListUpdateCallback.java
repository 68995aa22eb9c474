package com.dranetec.library.internal.consumer.models;

/**
 * Listener for changes to a user list; only onUserListChanged is documented as firing when
 * followers change.
 */
public interface UserListUpdateCallback {
    /**
     * invoked when the user's followers are changed
     */
    void onUserListChanged();

    void onUserListUpdated();
}
