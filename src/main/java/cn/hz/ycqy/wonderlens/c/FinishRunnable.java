/*
 * Runnable that hands one stored result string to JsBridge.dispatchResult when run.
 * JsBridge.finish posts it to its Handler, so the listener runs on that Handler's thread instead
 * of the JavaScript bridge thread.
 */
package cn.hz.ycqy.wonderlens.c;

final class FinishRunnable
        implements Runnable {
    private final JsBridge bridge;
    private final String message;

    private FinishRunnable(JsBridge bridge, String message) {
        this.bridge = bridge;
        this.message = message;
    }

    public static Runnable create(JsBridge bridge, String message) {
        return new FinishRunnable(bridge, message);
    }

    @Override
    public void run() {
        this.bridge.dispatchResult(this.message);
    }
}
