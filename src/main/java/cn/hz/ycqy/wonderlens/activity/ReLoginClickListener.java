/*
 * Click listener that forwards each click, with its view, to onReLoginClick on the
 * BaseFragmentActivity given to create.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.view.View;

final class ReLoginClickListener implements View.OnClickListener {
    private final BaseFragmentActivity host;

    private ReLoginClickListener(BaseFragmentActivity host) {
        this.host = host;
    }

    public static View.OnClickListener create(BaseFragmentActivity host) {
        return new ReLoginClickListener(host);
    }

    @Override
    public void onClick(View v) {
        host.onReLoginClick(v);
    }
}
