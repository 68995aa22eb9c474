/*
 * Receives either an Exception on failure or a single Action on success.
 */
package com.dranetec.library.callbacks;

import com.dranetec.library.models.Action;

public interface ActionCallBack{
    void onError(Exception error);

    void onSuccess(Action action);
}
