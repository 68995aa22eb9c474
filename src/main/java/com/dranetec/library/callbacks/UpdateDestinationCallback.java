/*
 * Receives the resulting Action on success, or an Exception on failure.
 */
package com.dranetec.library.callbacks;

import com.dranetec.library.models.Action;

public interface UpdateDestinationCallback{
    void onError(Exception error);

    void onSuccess(Action action);
}
