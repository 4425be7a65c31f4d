/*
 * Rx error action for NodeDetailFragment.loadDetail: casts the item to Throwable and passes it to
 * onLoadError, which prints it and shows the error.
 */
package cn.hz.ycqy.wonderlens.fragment;

final class ThrowableConsumer implements rx.functions.Action1 {
    private final NodeDetailFragment owner;

    private ThrowableConsumer(NodeDetailFragment owner) {
        this.owner = owner;
    }

    public static rx.functions.Action1 create(NodeDetailFragment owner) {
        return new ThrowableConsumer(owner);
    }

    @Override
    public void call(Object throwable) {
        owner.onLoadError((Throwable) throwable);
    }
}
