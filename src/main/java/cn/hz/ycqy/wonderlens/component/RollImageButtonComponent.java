/*
 * Shows a circular icon with a hint and a button that asks the server to check the item and then
 * reveals the returned image. A click calls requestCheck, which spins the icon and sends the check
 * request. On success the returned URL is stored, and a scale animation shrinks the icon to
 * nothing and grows it back, loading the new image at the turning point and posting a RefreshEvent
 * when it ends. On error the spin stops and the button goes back to its clickable style.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.bean.MessageResult;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.model.RefreshEvent;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

public class RollImageButtonComponent extends BaseComponent<NodeData.Item> {

    private ImageView ivIcon;
    private TextView hintView;
    private ButtonLayout actionLayout;
    private RotateAnimation rotateAnimation;
    private ScaleAnimation scaleAnimation;
    /**
     * URL from the last successful check; it is set before the scale animation starts so that
     * onAnimationRepeat can load it.
     */
    private String imageUrl;

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posted only after the icon has grown back, so the refresh starts once the reveal is
            // over.
            eventBus.post(new RefreshEvent());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Swap in the new image while the icon is scaled down to nothing
            com.bumptech.glide.Glide.with(context)
                    .load(imageUrl)
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(context)})
                    .into(ivIcon);
        }
    };


    void requestCheck(View view) {
        // Style 2 holds while the request runs; the success path later sets 0 and the error path
        // sets 1.
        actionLayout.setStyle(2);
        startRotation();
        callback.create(Api.class)
                .check(item.checkEndPoint)
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber() {

                    @Override
                    public void _onError(int code, String msg) {
                        // The base error handling runs first, then the button and icon are reset.
                        super._onError(code, msg);
                        showError();
                    }

                    @Override
                    public void _onNext(Object result) {
                        handleResult((MessageResult) result);
                    }

                    public void handleResult(MessageResult result) {
                        imageUrl = result.result;
                        startScaleOut();
                    }
                });
    }

    private View.OnClickListener clickListener = RollImageClickListener.create(this);

    /**
     * Built once and reused: one full turn every 200 ms at a linear rate, restarted forever, so
     * the spin stays even until clearAnimation stops it.
     */
    private void startRotation() {
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0, 360,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(200);
            rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
            rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }
        ivIcon.startAnimation(rotateAnimation);
    }

    private void startScaleOut() {
        if (scaleAnimation == null) {
            // Scales from full size to 0 around the centre in 300 ms, then repeats once in
            // reverse. The reveal therefore takes 600 ms, and onAnimationRepeat fires while the
            // icon is invisible.
            scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setRepeatCount(1);
            scaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
            scaleAnimation.setAnimationListener(animationListener);
        }
        // Stops the endless rotation before the scale starts.
        ivIcon.clearAnimation();
        ivIcon.startAnimation(scaleAnimation);
        actionLayout.setStyle(0);
    }

    private void showError() {
        actionLayout.setStyle(1);
        ivIcon.clearAnimation();
    }

    public RollImageButtonComponent(Context context) {
        super(context);
    }

    @Override
    protected void bind() {
        hintView.setText(item.hint);
        actionLayout.setContentText(item.contentAsString());

        // An item that already has a result just shows that image and gets no click action. A
        // locked item without a result also stays unclickable.
        if (item.result != null) {
            com.bumptech.glide.Glide
                    .with(context)
                    .load(item.result)
                    .into(ivIcon);
        } else {
            if (!item.locked) {
                actionLayout.setClickAction(clickListener)
                        .setStyle(1);
            }
        }
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_roll_image_button, null);
        ivIcon = (ImageView) rootView.findViewById(R.id.ivIcon);
        hintView = (TextView) rootView.findViewById(R.id.tvHint);
        actionLayout = (ButtonLayout) rootView.findViewById(R.id.sbAction);
    }
}
