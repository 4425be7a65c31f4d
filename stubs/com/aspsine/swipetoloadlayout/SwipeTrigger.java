/*
 * Stand-in for SwipeToLoadLayout's header/footer callbacks (com.aspsine.swipetoloadlayout.SwipeTrigger),
 * which is not served; see SwipeToLoadLayout.
 */
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {

    void onPrepare();

    /**
     * y is the swipe distance, negative for a footer pulled up; automatic is set when the load
     * was started by code rather than by a swipe.
     */
    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
