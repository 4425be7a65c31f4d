/*
 * Dismiss action that keeps a Context and calls GuideHelper.markRecentGuideSeen, which runs
 * onGuideFinished and then stores the "guide_recent" key.
 */
package cn.hz.ycqy.wonderlens.util;

import android.content.Context;

import cn.hz.ycqy.wonderlens.widget.ActionPopup;

final class MarkRecentGuideSeenAction implements ActionPopup.Action
{
	private final Context context;

	private MarkRecentGuideSeenAction(Context context)
	{
		this.context = context;
	}

	public static ActionPopup.Action create(Context context)
	{
		return new MarkRecentGuideSeenAction(context);
	}

	@Override
	public void onAction()
	{
		GuideHelper.markRecentGuideSeen(context);
	}
}
