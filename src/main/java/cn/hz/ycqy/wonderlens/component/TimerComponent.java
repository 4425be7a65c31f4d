/*
 * Shows an icon, a title and, for countdown items, either a finished text or a live countdown to
 * item.timePoint. bind starts a java.util.Timer that runs TimerTickTask every second on a
 * background thread. The task decrements remainingSeconds and updates the text through the
 * Activity's UI thread. When time runs out, a RefreshEvent is posted so the page reloads.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.model.RefreshEvent;

import java.util.Timer;

public class TimerComponent extends BaseComponent<NodeData.Item> {
    private ImageView iconView;
    private TextView titleView;
    /**
     * timerView, timer and remainingSeconds are package-private so that TimerTickTask can read and
     * change them.
     */
    TextView timerView;
    private final String timeFormat = "%1$02d:%2$02d:%3$02d";

    Timer timer;
    long remainingSeconds;

    private int grayColor;
    private int redColor;

    public TimerComponent(Context context) {
        super(context);
        grayColor = context.getResources().getColor(R.color.text_gray);
        redColor = context.getResources().getColor(R.color.red);
    }

    @Override
    protected void bind() {
        // Cancels the timer from an earlier bind so a rebind never leaves two timers counting
        // down.
        if (timer != null) {
            timer.cancel();
        }
        com.bumptech.glide.Glide.with(context)
                .load(item.icon)
                .into(iconView);
        titleView.setText(item.title);
        if (item.countdown) {
            String content = item.contentAsString();
            if (!TextUtils.isEmpty(content)) {
                // 已经计时结束。
                timerView.setText(content);
                timerView.setTextColor(grayColor);
            } else {
                timerView.setTextColor(redColor);
                // timePoint is compared with the current time in epoch seconds; a timePoint 3725
                // seconds ahead gives 3725.
                remainingSeconds = item.timePoint - (System.currentTimeMillis() / 1000L);
                if (remainingSeconds <= 0) {
                    // A deadline already passed triggers a refresh at once instead of a timer.
                    eventBus.post(new RefreshEvent());
                } else {
                    timer = new Timer();
                    // A zero delay makes the first tick run at once, so 3725 is shown as 3724.
                    timer.schedule(new TimerTickTask(this), 0, 1000);
                }
            }
        }
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_timer, null);
        iconView = (ImageView) rootView.findViewById(R.id.ivIcon);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        timerView = (TextView) rootView.findViewById(R.id.tvTimer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the background ticks once the component is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }
}
