/*
 * Stand-in for SwipeToLoadLayout's footer trigger (com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger),
 * which is not served; see SwipeToLoadLayout.
 */
package com.aspsine.swipetoloadlayout;

public interface SwipeLoadMoreTrigger {

    void onLoadMore();
}
