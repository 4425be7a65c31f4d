/*
 * Callback given to the list to be told when more items should be loaded.
 */
package cn.hz.ycqy.wonderlens.widget.swiperefresh;

public interface OnLoadMoreListener {
  void onLoadMore();
}
