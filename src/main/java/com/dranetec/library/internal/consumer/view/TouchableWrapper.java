/*
 * Holds two listener interfaces, one for touch-down and one for touch-up, each given the
 * triggering MotionEvent.
 */
package com.dranetec.library.internal.consumer.view;

import android.view.MotionEvent;

public class TouchableWrapper {

    public interface TouchActionDown {
        void onTouchDown(MotionEvent event);
    }

    public interface TouchActionUp {
        void onTouchUp(MotionEvent event);
    }
}
