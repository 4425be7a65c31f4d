/*
 * Packages a BroadcastView and one SocketBean.ResponseBean as a Runnable. Its run call hands that
 * bean to the view's showMessage, so the display happens whenever the Runnable is executed rather
 * than when it is created.
 */
package cn.hz.ycqy.wonderlens.widget;

import cn.hz.ycqy.wonderlens.bean.SocketBean;

final class BroadcastRunnable implements Runnable {
    private final BroadcastView view;
    private final SocketBean.ResponseBean bean;

    private BroadcastRunnable(BroadcastView view, SocketBean.ResponseBean bean) {
        this.view = view;
        this.bean = bean;
    }

    public static Runnable create(BroadcastView view, SocketBean.ResponseBean bean) {
        return new BroadcastRunnable(view, bean);
    }

    @Override
    public void run() {
        view.showMessage(bean);
    }
}
