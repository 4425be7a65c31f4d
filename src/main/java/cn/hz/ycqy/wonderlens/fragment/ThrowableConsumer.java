package cn.hz.ycqy.wonderlens.fragment;

final class ThrowableConsumer implements g.c.b_2 {
    private final NodeDetailFragment owner;

    private ThrowableConsumer(NodeDetailFragment owner) {
        this.owner = owner;
    }

    public static g.c.b_2 create(NodeDetailFragment owner) {
        return new ThrowableConsumer(owner);
    }

    @Override
    public void a(Object throwable) {
        owner.onLoadError((Throwable) throwable);
    }
}
