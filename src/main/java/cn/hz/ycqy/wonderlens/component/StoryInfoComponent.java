/*
 * Shows a story card with a logo, four text lines and an action button, and lets the user ask the
 * server to check the item. bind fills the views and makes the button clickable only when
 * item.click is set. A click calls requestCheck, which shows style 2 while the request runs. It
 * posts a RefreshEvent when the result says the item expired, and returns the button to style 1
 * when the item was not accepted.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.bean.MessageResult;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.model.RefreshEvent;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

public class StoryInfoComponent extends BaseComponent<NodeData.Item> {

    private ImageView logoView;
    private TextView nameView;
    private TextView addressView;
    private TextView timeView;
    private TextView bottomView;

    private ButtonLayout actionLayout;

    void requestCheck(View view) {
        // Style 2 stays in place when the result is accepted and not expired; only the other two
        // outcomes change the view.
        actionLayout.setStyle(2);
        callback.create(Api.class)
                .check(item.checkEndPoint)
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onNext(Object result) {
                        handleResult((MessageResult) result);
                    }

                    public void handleResult(MessageResult result) {
                        // Expiry is checked first, and accept is not looked at when it is set.
                        if (result.expired) {
                            eventBus.post(new RefreshEvent());
                        } else {
                            if (!result.accept) {
                                actionLayout.setStyle(1);
                            }
                        }
                    }
                });
    }

    private View.OnClickListener clickListener = StoryInfoClickListener.create(this);

    public StoryInfoComponent(Context context) {
        super(context);
    }

    @Override
    protected void bind() {
        if (item == null) return;

        com.bumptech.glide.Glide
                .with(context)
                .load(item.image)
                .into(logoView);
        nameView.setText(item.topText);
        addressView.setText(item.rightText);
        timeView.setText(item.midText);
        bottomView.setText(item.bottomText);

        // Clickable items get the listener and style 1. Other items show the same text with style
        // 4, and no click action is set here.
        if (item.click) {
            actionLayout.setClickAction(clickListener)
                    .setContentText(item.buttonText)
                    .setStyle(1);
        } else {
            actionLayout.setContentText(item.buttonText)
                    .setStyle(4);
        }
    }

    @Override
    protected void createView(ViewGroup parent) {
        // Inflated against the parent without attaching, so the parent's layout params apply to
        // the root.
        rootView = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.component_story_info, parent, false);
        logoView = (ImageView) rootView.findViewById(R.id.ivLogo);
        nameView = (TextView) rootView.findViewById(R.id.tvName);
        addressView = (TextView) rootView.findViewById(R.id.tvAddress);
        timeView = (TextView) rootView.findViewById(R.id.tvTime);
        bottomView = (TextView) rootView.findViewById(R.id.tvBottom);
        actionLayout = (ButtonLayout) rootView.findViewById(R.id.sbAction);
    }
}
