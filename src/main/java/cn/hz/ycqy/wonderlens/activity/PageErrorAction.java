/*
 * Untyped RxJava Action1 that casts each value to Throwable for PageActivity.printError; any other
 * value type throws ClassCastException.
 */
package cn.hz.ycqy.wonderlens.activity;

import rx.functions.Action1;

final class PageErrorAction implements Action1 {
  private final PageActivity activity;

  private PageErrorAction(PageActivity activity) {
    this.activity = activity;
  }

  public static Action1 create(PageActivity activity) {
    return new PageErrorAction(activity);
  }

  @Override
  public void call(Object o) {
    activity.printError((Throwable) o);
  }
}
