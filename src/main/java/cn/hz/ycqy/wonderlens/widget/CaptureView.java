/*
 * Wraps a ColdProgressView cooldown ring and shows a floating hint popup that tells how many
 * seconds of cooldown remain. startColdProgress starts the ring's animation, and getColdLeft reads
 * the remaining seconds back from it. showCaptureDialog replaces any open popup with a new
 * ActionPopup whose text comes from hintFormat, then posts countdownTask. That task rewrites the
 * text every 500 ms while the popup is showing and dismisses it when the count reaches zero.
 * Detaching the view removes any pending countdownTask.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;

public class CaptureView extends RelativeLayout {

    ColdProgressView coldProgress;
    private TextView hintView;

    /**
     * Format string filled with the remaining seconds as its single integer argument.
     */
    String hintFormat;
    private ActionPopup dialog;

    public CaptureView(Context context) {
        super(context);
        initViews();
    }

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CaptureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_capture, this, true);
        coldProgress = (ColdProgressView) findViewById(R.id.coldProgress);
        hintFormat = getContext().getString(R.string.format_scanning_cooling);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the 500 ms repost chain so it does not keep running for a detached view.
        getHandler().removeCallbacks(countdownTask);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    public void startColdProgress() {
        coldProgress.startCooling(null);
    }

    public int getColdLeft() {
        return coldProgress.getColdDuration();
    }

    // Refreshes the remaining cooldown text until it runs out, then closes the dialog
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The chain ends on its own once the popup is no longer showing, so a dismissal from
            // anywhere else also ends the countdown.
            if(dialog != null && dialog.getDialog().isShowing()) {
                // getColdLeft rounds, so with 0.4 s left it already returns 0 and the popup closes
                // just before the ring empties.
                if(getColdLeft() > 0) {
                    hintView.setText(String.format(hintFormat, getColdLeft()));
                    getHandler().postDelayed(countdownTask, 500);
                } else {
                    dialog.dismiss();
                }
            }
        }
    };

    public void showCaptureDialog() {
        if(dialog != null && dialog.getDialog().isShowing()) {
            // The old chain is removed before dismissing so that two countdown loops never update
            // the text at once.
            removeCallbacks(countdownTask);
            dialog.dismiss();
        }
        // A new TextView is made on each call, and countdownTask always writes through this field,
        // so it follows the newest popup.
        hintView = new TextView(getContext());
        hintView.setTextColor(Color.parseColor("#999999"));
        hintView.setText(String.format(hintFormat, getColdLeft()));
        dialog = new ActionPopup(getContext())
                .setContentView(hintView)
                .setBackgroundColor(getResources().getColor(R.color.capture_dialog_color))
                .setAnchor(this)
                .setPosition(0)
                .setShowAlpha(300, 0, 1)
                .setDismissAlpha(300, 1, 0)
                .setShowTranslation(1, 500, new float[] {-50})
                .setDismissTranslation(1, 500, new float[] {-100})
                .setCancelable(true)
                .setDismissOnTouchOutside(false)
                .setOverlayColor(getResources().getColor(android.R.color.transparent));
        // The popup was just built, so this shows it and starts the first countdown tick 500 ms
        // later.
        if(!dialog.getDialog().isShowing()) {
            dialog.show();
            getHandler().postDelayed(countdownTask, 500);
        }

    }

    public void setColdDownTime(int duration) {
        coldProgress.setColdDuration(duration);
    }
}
