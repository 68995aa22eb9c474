/*
 * Single-method callback that reports a failure as an Exception.
 */
package com.dranetec.library.callbacks;

public interface ErrorCallback {
    void onError(Exception e);
}
