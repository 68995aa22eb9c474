package com.dranetec.library.internal.consumer.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame laid over a map that reports touch down and touch up to its listeners, then lets the
 * touch through.
 */
public class TouchableWrapper extends FrameLayout {

    public interface TouchActionDown {
        void onTouchDown(MotionEvent event);
    }

    public interface TouchActionUp {
        void onTouchUp(MotionEvent event);
    }

    private TouchActionDown touchActionDown;
    private TouchActionUp touchActionUp;

    public TouchableWrapper(Context context, TouchActionDown touchActionDown, TouchActionUp touchActionUp) {
        super(context);
        this.touchActionDown = touchActionDown;
        this.touchActionUp = touchActionUp;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchActionDown.onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                touchActionUp.onTouchUp(event);
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
