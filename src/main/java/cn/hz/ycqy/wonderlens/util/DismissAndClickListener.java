/*
 * Popup click action that holds a popup and a target view; a tap forwards to
 * GuideHelper.dismissAndClick, which dismisses the popup and then clicks the stored view, ignoring
 * the view that was tapped.
 */
package cn.hz.ycqy.wonderlens.util;

import android.view.View;

import cn.hz.ycqy.wonderlens.widget.ActionPopup;

final class DismissAndClickListener implements ActionPopup.ViewAction
{
	private final ActionPopup dialog;
	private final View view;

	private DismissAndClickListener(ActionPopup dialog, View view)
	{
		this.dialog = dialog;

		this.view = view;
	}

	public static ActionPopup.ViewAction create(ActionPopup dialog, View view)
	{
		return new DismissAndClickListener(dialog, view);
	}

	@Override
	public void onClick(View v)
	{
		GuideHelper.dismissAndClick(dialog, view, v);
	}
}
