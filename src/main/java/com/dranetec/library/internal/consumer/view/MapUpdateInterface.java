/*
 * Declares a single callback, notifyChanged, taking no arguments and returning nothing.
 */
package com.dranetec.library.internal.consumer.view;

public interface MapUpdateInterface {
    void notifyChanged();
}
