/*
 * Runnable that carries the share text and the two callback names to ShareJsBridge.doShare, so
 * share can hand the work to the activity's UI thread through runOnUiThread. All fields are final
 * and fixed when create builds the instance.
 */
package cn.hz.ycqy.wonderlens.c;

final class ShareRunnable
        implements Runnable {
    private final ShareJsBridge owner;
    private final String title;
    private final String successScript;
    private final String cancelScript;

    private ShareRunnable(ShareJsBridge owner, String title, String successScript, String cancelScript) {
        this.owner = owner;
        this.title = title;
        this.successScript = successScript;
        this.cancelScript = cancelScript;
    }

    public static Runnable create(ShareJsBridge owner, String title, String successScript, String cancelScript) {
        return new ShareRunnable(owner, title, successScript, cancelScript);
    }

    @Override
    public void run() {
        this.owner.doShare(this.title, this.successScript, this.cancelScript);
    }
}
