package cn.hz.ycqy.wonderlens;

import android.view.View;

/**
 * Forwards each click to the stored subscriber as onNext with the clicked view.
 */
final class ClickListener implements View.OnClickListener {

    private final g.j_2 subscriber;

    private ClickListener(final g.j_2 subscriber) {
        this.subscriber = subscriber;
    }

    public static View.OnClickListener create(final g.j_2 subscriber) {
        return new ClickListener(subscriber);
    }

    @Override
    public void onClick(View view) {
        ViewClickOnSubscribe.emitClick(subscriber, view);
    }
}
