/*
 * Dismiss action that keeps a Context and calls GuideHelper.markScanGuideSeen, which sends lead =
 * true to the server and stores "guide_scan".
 */
package cn.hz.ycqy.wonderlens.util;

import android.content.Context;

import cn.hz.ycqy.wonderlens.widget.ActionPopup;

final class MarkScanGuideSeenAction implements ActionPopup.Action
{
	private final Context context;

	private MarkScanGuideSeenAction(Context context)
	{
		this.context = context;
	}

	public static ActionPopup.Action create(Context context)
	{
		return new MarkScanGuideSeenAction(context);
	}

	@Override
	public void onAction()
	{
		GuideHelper.markScanGuideSeen(context);
	}
}
