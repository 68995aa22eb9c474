/*
 * Adds a success signal with no arguments to ErrorCallback, for operations that return no value.
 */
package com.dranetec.library.callbacks;

public interface SuccessErrorCallback extends ErrorCallback {
    void onSuccess();
}
