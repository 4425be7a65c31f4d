/*
 * Works like ClickListener but is installed as a Toolbar navigation listener, so each navigation
 * click goes through ViewClickOnSubscribe.emitNavigationClick and reaches the subscriber's onNext
 * with the view.
 */
package cn.hz.ycqy.wonderlens;

import android.view.View;

final class NavigationClickListener implements View.OnClickListener {

    private final rx.Subscriber subscriber;

    private NavigationClickListener(final rx.Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static View.OnClickListener create(final rx.Subscriber subscriber) {
        return new NavigationClickListener(subscriber);
    }

    @Override
    public void onClick(View view) {
        ViewClickOnSubscribe.emitNavigationClick(subscriber, view);
    }
}
