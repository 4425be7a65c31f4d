/*
 * Renders an action row with an icon, a hint and a ButtonLayout whose style follows the section
 * state: style 0 when locked, style 4 with the result image once clicked, otherwise style 1 and
 * clickable. A tap switches the button to style 2 and spins the icon, then posts the section's
 * click function on the event bus after a 2 second delay. The delay runs through retryRunnable on
 * itemView's message queue, and every rebind cancels any post still pending.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.PageData;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

public class ActionViewHolder extends BaseViewHolder {
    private ImageView iconView;
    private TextView hintView;
    private ButtonLayout actionButton;
    private PageData.Function clickFunction;
    private RotateAnimation rotateAnimation;
    /**
     * Posted with a delay by onActionClick; when it runs, it hands off to triggerClick.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            triggerClick();
        }
    };

    public ActionViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        hintView = (TextView) itemView.findViewById(R.id.tvHint);
        actionButton = (ButtonLayout) itemView.findViewById(R.id.sbAction);
    }

    private void startIconAnimation() {
        if (rotateAnimation == null) {
            // Full turn around the view's centre, 200 ms per turn, repeating until the view clears
            // it; created on first use and reused on later taps.
            rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(200);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }
        iconView.startAnimation(rotateAnimation);
    }

    /**
     * Posts only when the current binding left a click function; eventBus must already have been
     * supplied through setEventBus.
     */
    final void triggerClick() {
        if (clickFunction != null) {
            eventBus.post(clickFunction);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onActionClick(view);
        }
    };

    private void onActionClick(View view) {
        if (clickFunction != null) {
            actionButton.setStyle(2);
            startIconAnimation();
            // Removing before posting means repeated taps within 2 seconds restart the delay and
            // end in one post, not several.
            itemView.removeCallbacks(retryRunnable);
            itemView.postDelayed(retryRunnable, 2000l);
        }
    }

    @Override
    protected void bindContent() {
        // A recycled view may still have a delayed post from its previous section, and
        // clickFunction is cleared so only the clickable branch below re-enables posting.
        itemView.removeCallbacks(retryRunnable);
        clickFunction = null;
        hintView.setText(section.getHint());
        actionButton.setContentText(section.getButtonContent());
        if (section.isLocked()) {
            actionButton.setStyle(0);
        } else if (section.isClicked()) {
            String url = section.getResult();
            com.bumptech.glide.Glide.with(context).load(url).into(iconView);
            actionButton.setStyle(4);
        } else {
            // The listener stays attached after later rebinds, but onActionClick does nothing
            // while clickFunction is null.
            actionButton.setClickAction(clickListener).setStyle(1);
            clickFunction = section.getOnClick();
            if (clickFunction != null) {
                clickFunction.flatParamList(section.getChild());
            }
        }


    }


}
