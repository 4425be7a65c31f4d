/*
 * Bridges a View click callback to an RxJava subscriber, so each click goes through
 * ViewClickOnSubscribe.emitClick and reaches the subscriber's onNext.
 */
package cn.hz.ycqy.wonderlens;

import android.view.View;

final class ClickListener implements View.OnClickListener {

    private final rx.Subscriber subscriber;

    private ClickListener(final rx.Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static View.OnClickListener create(final rx.Subscriber subscriber) {
        return new ClickListener(subscriber);
    }

    @Override
    public void onClick(View view) {
        ViewClickOnSubscribe.emitClick(subscriber, view);
    }
}
