/*
 * Dialog button listener that ties a PageActivity to a key fixed at creation and forwards each
 * press, with that key, the dialog and the which index, to onRestartConfirm.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.content.DialogInterface;

final class PageDialogClickListener implements DialogInterface.OnClickListener {
    private final PageActivity activity;
    private final String key;

    private PageDialogClickListener(PageActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    public static DialogInterface.OnClickListener create(PageActivity activity, String key){
        return new PageDialogClickListener(activity, key);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onRestartConfirm(key, dialog, which);
    }
}
