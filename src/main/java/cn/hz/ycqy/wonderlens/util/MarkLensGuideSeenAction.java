/*
 * Dismiss action that keeps a Context and calls GuideHelper.markLensGuideSeen, which stores the
 * "guide_lens" key and then runs onGuideFinished.
 */
package cn.hz.ycqy.wonderlens.util;

import android.content.Context;

import cn.hz.ycqy.wonderlens.widget.ActionPopup;

final class MarkLensGuideSeenAction implements ActionPopup.Action
{
	private final Context context;

	private MarkLensGuideSeenAction(Context context)
	{
		this.context = context;
	}

	public static ActionPopup.Action create(Context context)
	{
		return new MarkLensGuideSeenAction(context);
	}

	@Override
	public void onAction()
	{
		GuideHelper.markLensGuideSeen(context);
	}
}
