/*
 * Shows an icon, a title and an HH:MM:SS countdown to the section's time point in epoch seconds. A
 * java.util.Timer ticks once per second, and the section's timeout function goes to the event bus
 * when the countdown reaches zero. If the content string is non-empty, a gray 00:00:00 appears
 * with that text as the title, and no countdown starts. onPause cancels the timer and onResume
 * restarts from the current clock, so time spent paused still counts down.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.PageData;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownViewHolder extends BaseViewHolder {
    private ImageView iconView;
    private TextView titleView;
    TextView timerView;
    Timer timer;
    /**
     * Three zero-padded fields: hours, minutes, seconds.
     */
    private final String timeFormat = "%1$02d:%2$02d:%3$02d";
    PageData.Function timeoutFunction;
    private boolean paused = false;
    long remainingSeconds;
    private int normalColor;
    private int grayColor;
    private int redColor;

    public CountdownViewHolder(View itemView) {
        super(itemView);
        normalColor = context.getResources().getColor(R.color.text_black);
        grayColor = context.getResources().getColor(R.color.text_gray);
        redColor = context.getResources().getColor(R.color.red);
        iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        timerView = (TextView) itemView.findViewById(R.id.tvTimer);
    }

    private void startCountdown() {
        long timePoint = section.getTimePoint();
        timerView.setTextColor(redColor);
        // Time point and current clock are both in seconds, e.g. a time point 90 seconds ahead
        // gives 90.
        remainingSeconds = timePoint - System.currentTimeMillis() / 1000;
        // Already due: the timeout is posted at once and no timer starts.
        if (remainingSeconds <= 0) {
            if (timeoutFunction != null) {
                eventBus.post(timeoutFunction);
            }
            return;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            // e.g. 3725 seconds formats as 01:02:05.
            final void updateTimerText() {
                timerView.setText(String.format(timeFormat,
                        remainingSeconds / 60 / 60,
                        remainingSeconds / 60 % 60,
                        remainingSeconds % 60));
            }

            @Override
            public void run() {
                // Runs on the timer thread; decrementing before the first run at delay 0 makes the
                // first display one second below the computed value. The text change goes to the
                // UI thread, so context must be an Activity.
                remainingSeconds--;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTimerText();
                    }
                });
                // The timeout is posted from the timer thread, not the UI thread.
                if (remainingSeconds <= 0) {
                    timer.cancel();
                    if (timeoutFunction != null) {
                        eventBus.post(timeoutFunction);
                    }
                }

            }
        }, 0, 1000);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            // Set only when a timer exists, so onResume restarts only a countdown that was
            // started.
            paused = true;
            timer.cancel();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    @Override
    protected void bindContent() {
        // A recycled holder must not keep ticking against its previous section.
        if (timer != null)
            timer.cancel();
        timer = null;
        String bug = section.getIcon();
        com.bumptech.glide.Glide.with(context).load(bug).into(iconView);
        boolean isCountdown = section.getCountdown();
        // For non-countdown sections, only the icon is updated.
        if (isCountdown) {
            timeoutFunction = section.getOnTimeout();
            if (timeoutFunction != null) {
                timeoutFunction.flatParamList(section.getChild());
            }
            String hint = section.contentAsString();
            // Non-empty content replaces the live countdown with static gray text.
            if (!TextUtils.isEmpty(hint)) {
                timerView.setText(String.format(timeFormat, 0, 0, 0));
                timerView.setTextColor(grayColor);
                titleView.setText(hint);
                timerView.setTextColor(grayColor);
            } else {
                titleView.setText(section.getTitle());
                titleView.setTextColor(normalColor);
                startCountdown();
            }

        }


    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            startCountdown();
        }
    }
}
