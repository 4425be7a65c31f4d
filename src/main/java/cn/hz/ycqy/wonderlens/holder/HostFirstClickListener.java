/*
 * Forwards every view click to the given holder's handleButtonClick; instances come only from the
 * static create factory.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.view.View;

final class HostFirstClickListener implements View.OnClickListener {
    private final TitledPagerViewHolder holder;

    private HostFirstClickListener(TitledPagerViewHolder holder) {
        this.holder = holder;
    }

    public static View.OnClickListener create(TitledPagerViewHolder holder) {
        return new HostFirstClickListener(holder);
    }

    @Override
    public void onClick(View v) {
        holder.handleButtonClick(v);
    }
}
