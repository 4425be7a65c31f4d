/*
 * Dismiss action for the scan intro popup: it keeps the Context and scan button and calls
 * retryScanGuide, which opens the step-2 scan guide unless "guide_scan" is already stored.
 */
package cn.hz.ycqy.wonderlens.util;

import android.content.Context;
import android.view.View;

import cn.hz.ycqy.wonderlens.widget.ActionPopup;

final class RetryScanGuideAction implements ActionPopup.Action
{
	private final Context context;
	private final View btnScan;

	private RetryScanGuideAction(Context context, View btnScan)
	{
		this.context = context;
		this.btnScan = btnScan;
	}

	public static ActionPopup.Action create(Context context, View btnScan)
	{
		return new RetryScanGuideAction(context, btnScan);
	}

	@Override
	public void onAction()
	{
		GuideHelper.retryScanGuide(context, btnScan);
	}
}
