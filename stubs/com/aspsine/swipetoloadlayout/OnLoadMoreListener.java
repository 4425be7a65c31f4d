/*
 * Stand-in for SwipeToLoadLayout's listener (com.aspsine.swipetoloadlayout.OnLoadMoreListener),
 * which is not served; see SwipeToLoadLayout.
 */
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {

    void onLoadMore();
}
