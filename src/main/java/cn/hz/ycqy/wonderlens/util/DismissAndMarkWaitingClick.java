/*
 * Popup click action for the step-2 scan guide: a tap forwards to
 * GuideHelper.dismissAndMarkWaiting, which dismisses the popup, sets waitingForScan and then
 * clicks the stored scan view.
 */
package cn.hz.ycqy.wonderlens.util;

import android.view.View;

import cn.hz.ycqy.wonderlens.widget.ActionPopup;

final class DismissAndMarkWaitingClick implements ActionPopup.ViewAction
{
	private final ActionPopup dialog;
	private final View view;

	private DismissAndMarkWaitingClick(ActionPopup dialog, View view)
	{
		this.dialog = dialog;

		this.view = view;
	}

	public static ActionPopup.ViewAction create(ActionPopup dialog, View view)
	{
		return new DismissAndMarkWaitingClick(dialog, view);
	}

	@Override
	public void onClick(View v)
	{
		GuideHelper.dismissAndMarkWaiting(dialog, view, v);
	}
}
