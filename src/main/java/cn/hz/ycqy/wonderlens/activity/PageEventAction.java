/*
 * Untyped RxJava Action1 that casts each emitted value to okhttp3.ResponseBody and passes it to
 * PageActivity.onRestartSuccess.
 */
package cn.hz.ycqy.wonderlens.activity;

import rx.functions.Action1;

final class PageEventAction implements Action1 {
  private final PageActivity activity;

  private PageEventAction(PageActivity activity) {
    this.activity = activity;
  }

  public static Action1 create(PageActivity activity) {
    return new PageEventAction(activity);
  }

  @Override
  public void call(Object o) {
    activity.onRestartSuccess((okhttp3.ResponseBody) o);
  }
}
