/*
 * Receives either an Exception on failure or a list of Action results.
 */
package com.dranetec.library.callbacks;

import com.dranetec.library.models.Action;

import java.util.List;

public interface ActionListCallBack{

    void onError(Exception error);

    void onSuccess(List<Action> action);
}
