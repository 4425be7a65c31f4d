/*
 * Touch listener that delegates to BoundActivity.onMapTouch and returns its result, so the
 * activity decides whether each touch event is consumed. Instances are built through create.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.MotionEvent;
import android.view.View;

final class BoundTouchListener implements View.OnTouchListener {
  private final BoundActivity activity;
  private BoundTouchListener(BoundActivity activity) {this.activity = activity;}
  public static View.OnTouchListener create(BoundActivity activity) {return new BoundTouchListener(activity);}
  @Override public boolean onTouch(View v, MotionEvent event) {return activity.onMapTouch(v, event);}
}
