/*
 * Forwards every view click to the given holder's handleImageClick; instances come only from the
 * static create factory.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.view.View;

final class HostSecondClickListener implements View.OnClickListener {
    private final TitledPagerViewHolder holder;

    private HostSecondClickListener(TitledPagerViewHolder holder) {
        this.holder = holder;
    }

    public static View.OnClickListener create(TitledPagerViewHolder holder) {
        return new HostSecondClickListener(holder);
    }

    @Override
    public void onClick(View v) {
        holder.handleImageClick(v);
    }
}
