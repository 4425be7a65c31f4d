/*
 * Popup with two choices, take photo and choose picture, whose clicks go to the listener the
 * caller supplies; the popup itself only handles closing. The constructor inflates the menu layout
 * and wires the listeners. It sets full width, wrapped height, focus, an animation style and a
 * transparent background. Touches on the menu view are routed through PopupTouchListener back into
 * onPopupTouch, and the close button reaches onClick.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;

public class SelectPicPopupWindow extends PopupWindow implements View.OnClickListener {
    private TextView takePhotoView;
    private TextView choosePicView;

    Activity activity;

    public SelectPicPopupWindow(BaseFragmentActivity context, View.OnClickListener itemsOnClick) {
        super(context);
        this.activity = context;
        LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(context);
        View menuView = inflater.inflate(R.layout.view_select_pic,null);
        takePhotoView = (TextView) menuView.findViewById(R.id.take_photo);
        choosePicView = (TextView) menuView.findViewById(R.id.choose_pic);
        // Both choice items report to the caller's listener; only the close button is handled here
        // in onClick.
        choosePicView.setOnClickListener(itemsOnClick);
        takePhotoView.setOnClickListener(itemsOnClick);
        menuView.findViewById(R.id.close).setOnClickListener(this);
        this.setContentView(menuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        menuView.setOnTouchListener(PopupTouchListener.create(this));
    }

    // Dismisses when the touch is released above the close button
    final boolean onPopupTouch(View v, MotionEvent event) {
        // getTop is measured from the close view's parent, while event.getY is measured from v, so
        // the two share coordinates only when close's parent is v itself.
        int height = v.findViewById(R.id.close).getTop();
        int y=(int) event.getY();
        if(event.getAction()==MotionEvent.ACTION_UP){
            if(y < height){
                dismiss();
            }
        }
        // Returning true for every action consumes the whole gesture on the content view, not just
        // the releases that dismiss it.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.close:
                dismiss();
                break;

        }
    }
}
