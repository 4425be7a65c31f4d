/*
 * Background thread that asks Glide for the dialog's share content as an original-size bitmap and
 * blocks until it arrives. It saves the bitmap with BitmapUtils.saveBitmap and stores the
 * resulting path in the dialog's imagePath. If a share click is waiting, it posts a runnable to
 * that view, and resumePendingClick replays the click through the dialog's onClick.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.graphics.Bitmap;

import cn.hz.ycqy.wonderlens.util.BitmapUtils;

final class ShareDialog$1 extends Thread {

    ShareDialog$1(ShareDialog dialog) {
        this.dialog = dialog;
    }

    final void resumePendingClick(){
        dialog.onClick(dialog.pendingView);
    }

    final ShareDialog dialog;

    public void run() {
        Bitmap saved;
        try {
            saved = (Bitmap) com.bumptech.glide.Glide.with(dialog.activity).load(dialog.shareInfo.getContent()).asBitmap()
                    .into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed load saves nothing and posts nothing, so imagePath keeps its value and any
            // held click stays held.
            saved = null;
        }

        if (saved != null) {
            dialog.imagePath = BitmapUtils.saveBitmap(dialog.activity, saved);
            if (dialog.pendingView != null)
                dialog.pendingView.post(ShareImageRunnable.create(this));
        }
    }
}
