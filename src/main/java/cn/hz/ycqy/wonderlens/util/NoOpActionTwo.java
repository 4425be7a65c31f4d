/*
 * Shared stateless dismiss action that calls an empty GuideHelper callback; showWaitingTip
 * attaches it, so closing the waiting tip does nothing more.
 */
package cn.hz.ycqy.wonderlens.util;

import cn.hz.ycqy.wonderlens.widget.ActionPopup;

final class NoOpActionTwo implements ActionPopup.Action
{
	private static final NoOpActionTwo INSTANCE = new NoOpActionTwo();

	private NoOpActionTwo()
	{
	}

	public static ActionPopup.Action getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void onAction()
	{
		GuideHelper.noopStepOne();
	}
}
