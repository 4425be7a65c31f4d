/*
 * Touch listener that delegates to FocusActivity.onMapTouch and returns its result, so the
 * activity decides whether each touch is consumed. Instances are built through create.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.MotionEvent;
import android.view.View;

final class FocusTouchListener implements View.OnTouchListener {
  private final FocusActivity activity;

  private FocusTouchListener(FocusActivity activity) {this.activity = activity;}
  public static View.OnTouchListener create(FocusActivity activity) {return new FocusTouchListener(activity);}
  @Override public boolean onTouch(View v, MotionEvent event) {return activity.onMapTouch(v, event);}
}
