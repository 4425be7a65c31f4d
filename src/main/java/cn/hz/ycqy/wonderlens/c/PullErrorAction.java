package cn.hz.ycqy.wonderlens.c;

final class PullErrorAction
        implements g.c.b_2 {
    private static final PullErrorAction INSTANCE = new PullErrorAction();

    private PullErrorAction() {
    }

    public static g.c.b_2 instance() {
        return INSTANCE;
    }

    @Override
    public void a(Object object) {
        JsBridge.handlePullError((Throwable) object);
    }
}
