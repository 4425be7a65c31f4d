/*
 * Popup click action that clicks its stored view through GuideHelper.clickView; the lens tip uses
 * it so that tapping the tip presses the lens button.
 */
package cn.hz.ycqy.wonderlens.util;

import android.view.View;

import cn.hz.ycqy.wonderlens.widget.ActionPopup;

final class PerformClickAction implements ActionPopup.ViewAction
{
	private final View view;

	private PerformClickAction(View view)
	{

		this.view = view;
	}

	public static ActionPopup.ViewAction create(View view)
	{
		return new PerformClickAction(view);
	}

	@Override
	public void onClick(View v)
	{
		GuideHelper.clickView(view, v);
	}
}
