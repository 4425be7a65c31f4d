/*
 * A centred placeholder for a failed network load that offers a reload button. initView inflates
 * component_network_failed and sets up the button. A click posts a ReloadEvent on EventBus's
 * default bus, so the reload is left to whichever subscriber listens for it.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.event.ReloadEvent;
import cn.hz.ycqy.wonderlens.util.LogUtil;

public class NetWorkFailedView extends LinearLayout implements View.OnClickListener {
    ButtonLayout refreshButton;
    TextView contentText;

    public NetWorkFailedView(Context context) {
        super(context);
        initView();
    }

    public NetWorkFailedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NetWorkFailedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // With a null root, the layout_ attributes of the inflated root are not applied, so
        // addView gives it this LinearLayout's default layout parameters.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.component_network_failed, null, false));
        this.refreshButton = (ButtonLayout) findViewById(R.id.refresh);
        // Style 1 is the clickable primary look; the click listener is this view, whose onClick
        // posts the event.
        this.refreshButton.setClickAction(this).setContentText("重新加载").setStyle(1);
        this.contentText = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void onClick(final View v) {
        LogUtil.logError(" NetWorkFailedView onClick");
        org.greenrobot.eventbus.EventBus.getDefault().post(new ReloadEvent());
    }
}
