/*
 * Counts a TimerComponent down by one second per tick and posts a RefreshEvent at zero.
 */
package cn.hz.ycqy.wonderlens.component;

import android.app.Activity;

import cn.hz.ycqy.wonderlens.model.RefreshEvent;

import java.util.TimerTask;

class TimerTickTask extends TimerTask {
    final TimerComponent component;

    TimerTickTask(TimerComponent component) {
        this.component = component;
    }

    @Override
    public void run() {
        // The tick runs on the Timer thread, and context must be an Activity for the runOnUiThread
        // cast.
        component.remainingSeconds--;
        ((Activity) component.context).runOnUiThread(TimerTickRunnable.create(this));
        // At zero the timer is cancelled, so no more ticks run after the refresh is posted.
        if (component.remainingSeconds <= 0) {
            component.timer.cancel();
            component.eventBus.post(new RefreshEvent());
        }
    }

    final void updateTimerText() {
        // Example: 3725 seconds gives 3725/60/60 = 1, (3725/60)%60 = 62%60 = 2 and 3725%60 = 5,
        // shown as "01:02:05".
        component.timerView.setText(String.format("%1$02d:%2$02d:%3$02d",
                component.remainingSeconds / 60 / 60,
                (component.remainingSeconds / 60) % 60,
                component.remainingSeconds % 60));
    }
}
