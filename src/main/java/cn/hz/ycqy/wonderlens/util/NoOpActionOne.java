/*
 * Shared stateless dismiss action that calls an empty GuideHelper callback; showScanGuide gives it
 * in the builder chain before the real dismiss action is set.
 */
package cn.hz.ycqy.wonderlens.util;

import cn.hz.ycqy.wonderlens.widget.ActionPopup;

final class NoOpActionOne implements ActionPopup.Action
{
	private static final NoOpActionOne INSTANCE = new NoOpActionOne();

	private NoOpActionOne()
	{
	}

	public static ActionPopup.Action getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void onAction()
	{
		GuideHelper.noopStepTwo();
	}
}
