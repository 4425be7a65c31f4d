package cn.hz.ycqy.wonderlens.c;

final class PushErrorAction
        implements g.c.b_2 {
    private static final PushErrorAction INSTANCE = new PushErrorAction();

    private PushErrorAction() {
    }

    public static g.c.b_2 instance() {
        return INSTANCE;
    }

    @Override
    public void a(Object object) {
        JsBridge.handlePushError((Throwable) object);
    }
}
