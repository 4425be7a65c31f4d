/*
 * Turns clicks on a View into an RxJava Observable source. On subscription, call installs a
 * listener that forwards each click to that subscriber. It also attaches an unsubscribe action
 * that clears the listener. A View holds one OnClickListener, so a new subscription replaces the
 * listener of any earlier one.
 */
package cn.hz.ycqy.wonderlens;

import android.support.v7.widget.Toolbar;
import android.view.View;

public class ViewClickOnSubscribe implements rx.Observable.OnSubscribe<View> {

    private int mode;
    private View view;

    public ViewClickOnSubscribe(View view) {
        this.view = view;
        mode = 0;
    }

    @Override
    public void call(final rx.Subscriber<? super View> subscriber) {

        if (mode == 1) {
            ((Toolbar) view).setNavigationOnClickListener(NavigationClickListener.create(subscriber));
        }
        view.setOnClickListener(ClickListener.create(subscriber));

        // Clearing the listener on unsubscribe stops further emissions and drops the view's
        // reference to the subscriber.
        subscriber.add(rx.subscriptions.Subscriptions.create(new rx.functions.Action0() {
            @Override
            public void call() {
                if (mode == 1) {
                    ((Toolbar) view).setNavigationOnClickListener(null);
                }
                view.setOnClickListener(null);
            }
        }));

    }

    static void emitNavigationClick(rx.Subscriber subscriber, View view) {
        subscriber.onNext(view);
    }

    static void emitClick(rx.Subscriber subscriber, View view) {
        subscriber.onNext(view);
    }

}
