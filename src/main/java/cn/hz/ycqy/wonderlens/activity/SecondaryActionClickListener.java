package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

/**
 * Forwards action clicks to postRightButtonClick and keeps the activity reachable while registered.
 */
final class SecondaryActionClickListener implements View.OnClickListener {
    private final SecondaryActivity activity;

    private SecondaryActionClickListener(SecondaryActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SecondaryActivity activity) {
        return new SecondaryActionClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.postRightButtonClick(v);
    }
}
