/*
 * Stand-in for the android-gesture-detectors MoveGestureDetector
 * (com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector), which is not served.
 * The library's event flow without its focus-delta measurements: the first move after a touch
 * begins the gesture, later moves report it, lifting or cancelling ends it.
 */
package com.almeros.android.multitouch.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);

        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    private final OnMoveGestureListener listener;
    private boolean gestureInProgress;

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (!gestureInProgress) {
            if (action == MotionEvent.ACTION_MOVE) {
                gestureInProgress = listener.onMoveBegin(this);
            }
        } else {
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    listener.onMoveEnd(this);
                    gestureInProgress = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Every move calls onMove and its result is ignored, so a listener returning
                    // false still gets the next move. In the library, that result decides whether
                    // the stored previous event is replaced.
                    listener.onMove(this);
                    break;
            }
        }
        return true;
    }
}
