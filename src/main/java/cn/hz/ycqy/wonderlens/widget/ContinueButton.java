/*
 * Compound view that inflates view_button into itself, exposing the label and the progress
 * spinner, and acts as its own animator listener. A ValueAnimator driving it resizes the view's
 * width frame by frame through onAnimationUpdate. When the animation ends, the label is restored
 * from the text stored by setText. The remaining listener and click callbacks do nothing.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;

public class ContinueButton extends RelativeLayout implements Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener, View.OnClickListener {

    TextView label;
    ProgressBar spinner;
    /**
     * Holds the last value given to setText; onAnimationEnd reads it back.
     */
    String text;

    public ContinueButton(Context context) {
        super(context);
        initViews();
    }

    public ContinueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ContinueButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_button, this, true);
        label = (TextView) findViewById(R.id.button);
        spinner = (ProgressBar) findViewById(R.id.progress);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an integer animator such as ValueAnimator.ofInt; a float animator would
        // throw ClassCastException here.
        int value = (Integer) animation.getAnimatedValue();
        // Assumes the parent gives RelativeLayout.LayoutParams. setLayoutParams then requests a
        // new layout every frame so that the width change takes effect.
        RelativeLayout.LayoutParams lps = (LayoutParams) getLayoutParams();
        lps.width = value;
        setLayoutParams(lps);
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Reads the text field, which setText below stores as well as writing the label.
        label.setText(text);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onClick(View v) {

    }

    public void setText(String text) {
        this.text = text;
        label.setText(text);
    }
}
