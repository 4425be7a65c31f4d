package cn.hz.ycqy.wonderlens.activity;

final class PageErrorCallback implements g.c.b_2 {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final PageErrorCallback INSTANCE = new PageErrorCallback();

    private PageErrorCallback() {
    }

    public static g.c.b_2 getInstance() {
        return INSTANCE;
    }

    public final void a(Object error) {
        PageActivity.printError((Throwable) error);
    }
}
