/*
 * Stand-in for the android-gesture-detectors RotateGestureDetector
 * (com.almeros.android.multitouch.gesturedetectors.RotateGestureDetector), which is not served.
 * The library's event flow without its angle measurements: a second finger down begins the
 * gesture, moves report it, a finger up or a cancel ends it.
 */
package com.almeros.android.multitouch.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Tracks only whether a two-finger gesture is in progress; it measures no rotation angle and
 * ignores the context.
 */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    private final OnRotateGestureListener listener;
    private boolean gestureInProgress;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (!gestureInProgress) {
            if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() >= 2) {
                gestureInProgress = listener.onRotateBegin(this);
            }
        } else {
            switch (action) {
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    listener.onRotateEnd(this);
                    gestureInProgress = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The return value is dropped here, whereas the library uses it to decide
                    // whether to keep the previous event for the next angle.
                    listener.onRotate(this);
                    break;
            }
        }
        return true;
    }
}
