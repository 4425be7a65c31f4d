/*
 * A compound button inflated from a layout, holding a shadow view, a progress bar and a text
 * label, whose look and clickability are picked by an integer passed to setState. Callers set the
 * text and a click action through chainable setters; the action is only stored, and setState
 * attaches it to this view for states 1, 3, 5 and 7 and clears the click listener for 0, 2, 4 and
 * 6. All showing and hiding of the children goes through animateAlpha, which fades them over 400
 * ms and sets them GONE once faded out.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;

public class ShadowButton extends RelativeLayout {

    private ShadowView shadowView;
    private ProgressBar progressBar;
    private TextView contentText;

    private View.OnClickListener clickListener;

    /**
     * Resolved once from resources in initViews and used by the plain-text states.
     */
    private int textColorPrimary, textColorGray, textColorBlue;

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    public ShadowButton(Context context) {
        super(context);
        initViews();
    }

    public ShadowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ShadowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        textColorPrimary = getResources().getColor(R.color.text_black);
        textColorGray = getResources().getColor(R.color.text_gray);
        textColorBlue = getResources().getColor(R.color.blue);

        View.inflate(getContext(), R.layout.shadow_button, this);
        shadowView = (ShadowView) findViewById(R.id.shadowView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        contentText = (TextView) findViewById(R.id.tvContent);
    }

    /**
     * Only stored; it takes effect at the next setState with a clickable state, and states that
     * clear the listener keep it for later.
     */
    public ShadowButton setClickAction(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public ShadowButton setContentText(String content) {
        contentText.setText(content);
        return this;
    }

    public ShadowButton setContentRes(int resId) {
        contentText.setText(resId);
        return this;
    }

    /**
     * 0 and 1 show the shadowed label on the secondary or main gradient, not clickable or
     * clickable; 2 shows only the progress bar; 3 and 4 show gray plain text, clickable or not; 5
     * shows dark text on a white stroked background, clickable; 6 shows blue plain text, not
     * clickable; 7 shows the warning gradient, clickable. Any other value changes nothing.
     */
    public ShadowButton setState(int state) {
        switch (state) {
            case 0:
                setOnClickListener(null);
                animateAlpha(progressBar, 0);
                animateAlpha(shadowView, 1);
                animateAlpha(contentText, 1);
                contentText.setTextColor(Color.WHITE);
                contentText.setBackgroundResource(R.drawable.corner5_secondary_gradient);
                break;
            case 1:
                setOnClickListener(clickListener);
                animateAlpha(progressBar, 0);
                animateAlpha(shadowView, 1);
                animateAlpha(contentText, 1);
                contentText.setTextColor(Color.WHITE);
                contentText.setBackgroundResource(R.drawable.corner5_main_gradient);
                break;
            case 2:
                setOnClickListener(null);
                animateAlpha(progressBar, 1);
                animateAlpha(shadowView, 0);
                // Text colour and background are left as they were, so the previous look comes
                // back when the label fades in again.
                animateAlpha(contentText, 0);
                break;
            case 3:
                setOnClickListener(clickListener);
                animateAlpha(progressBar, 0);
                animateAlpha(shadowView, 0);
                animateAlpha(contentText, 1);
                contentText.setTextColor(textColorGray);
                contentText.setBackgroundResource(0);
                break;
            case 4:
                setOnClickListener(null);
                animateAlpha(progressBar, 0);
                animateAlpha(shadowView, 0);
                animateAlpha(contentText, 1);
                contentText.setTextColor(textColorGray);
                contentText.setBackgroundResource(0);
                break;
            case 5:
                setOnClickListener(clickListener);
                animateAlpha(progressBar, 0);
                animateAlpha(shadowView, 1);
                animateAlpha(contentText, 1);
                contentText.setTextColor(textColorPrimary);
                contentText.setBackgroundResource(R.drawable.corner5_solid_white_stroke_bg_white);
                break;
            case 6:
                setOnClickListener(null);
                animateAlpha(progressBar, 0);
                animateAlpha(shadowView, 0);
                animateAlpha(contentText, 1);
                contentText.setTextColor(textColorBlue);
                contentText.setBackgroundResource(0);
                break;
            case 7:
                setOnClickListener(clickListener);
                animateAlpha(progressBar, 0);
                animateAlpha(shadowView, 1);
                animateAlpha(contentText, 1);
                contentText.setTextColor(Color.WHITE);
                contentText.setBackgroundResource(R.drawable.corner5_warning_gradient);
                break;
            default:
                break;
        }
        return this;
    }

    /**
     * alpha is only ever 0 or 1 here. A view already at the target is left untouched, so repeating
     * a state starts no animation; a view fading in is made VISIBLE first because a GONE view
     * would not be drawn.
     */
    private void animateAlpha(View view, int alpha) {
        if (view.getAlpha() == alpha)
            return;
        if (alpha == 1)
            view.setVisibility(View.VISIBLE);
        ViewPropertyAnimator animator = view.animate();
        animator.setDuration(400);
        animator.alpha(alpha);
        // hide the view once it has faded out completely
        animator.withEndAction(() -> {
            if (alpha == 0)
                view.setVisibility(View.GONE);
        });
        animator.start();
    }
}
