/*
 * Shows a title, a description and a slide switch for one item. Whenever the user slides the
 * switch, the new on or off state goes to the item's check endpoint. When that request succeeds, a
 * RefreshEvent is posted on the event bus so the page reloads. bind shows each text only when it
 * is non-empty and sets the switch from the item's content.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.model.RefreshEvent;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.widget.SlideSwitch;

public class SwitchComponent extends BaseComponent<NodeData.Item> {
    private TextView titleView;
    private TextView descriptionView;
    private SlideSwitch slideSwitch;

    /**
     * The listener maps the switch's open callback to true and its close callback to false. Both
     * go through submitState, so either direction sends a request.
     */
    private SlideSwitch.SlideListener slideListener = new SlideSwitch.SlideListener() {
        @Override
        public void open() {
            submitState(true);
        }

        @Override
        public void close() {
            submitState(false);
        }
    };

    public SwitchComponent(Context context) {
        super(context);
    }

    private void submitState(boolean state) {
        // The body holds the boolean under "content", for example {"content": true} after opening.
        callback.create(Api.class)
                .check(item.checkEndPoint,
                        new RequestBodyBuilder().put("content", state).toBody())
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onNext(Object result) {
                        eventBus.post(new RefreshEvent());
                    }
                });
    }

    @Override
    protected void bind() {
        /*
        显示标题。
         */
        if (TextUtils.isEmpty(item.hint)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(item.hint);
        }
        // TextUtils.isEmpty treats null as empty, so a missing hint hides its view instead of
        // showing blank text.
        if (TextUtils.isEmpty(item.secondaryHint)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(item.secondaryHint);
        }
        // The switch always reflects the item's saved state after each bind, including a rebind
        // after a refresh.
        slideSwitch.setState(item.contentAsBoolean());
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_switch_button, null);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        descriptionView = (TextView) rootView.findViewById(R.id.tvDes);
        slideSwitch = (SlideSwitch) rootView.findViewById(R.id.slideSwitch);
        // The listener is attached once, when the view is built, not on every bind.
        slideSwitch.setSlideListener(slideListener);
    }
}
