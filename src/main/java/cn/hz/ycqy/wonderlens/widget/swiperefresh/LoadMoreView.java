/*
 * Contract for a load-more footer: one method per display state, plus the view to attach.
 */
package cn.hz.ycqy.wonderlens.widget.swiperefresh;

import android.view.View;

public interface LoadMoreView {

  void showClickToLoad();

  void showNoMore();

  void showLoading();

  void showNetError();

  View getFooterView();

}
