/*
 * Runs TimerTickTask.updateTimerText; it is passed to runOnUiThread so the text is changed on the
 * UI thread.
 */
package cn.hz.ycqy.wonderlens.component;

final class TimerTickRunnable implements Runnable {
    private final TimerTickTask task;

    private TimerTickRunnable(TimerTickTask task) {
        this.task = task;
    }

    public static Runnable create(TimerTickTask task) {
        return new TimerTickRunnable(task);
    }

    @Override
    public void run() {
        task.updateTimerText();
    }
}
