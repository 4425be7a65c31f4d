/*
 * Deferred step of the lens guide: showLensGuideIfNeeded builds the tip and posts this runnable on
 * the lens button, and 500 ms later it calls showLensTip, which sets the tip's position, click and
 * dismiss actions and shows it.
 */
package cn.hz.ycqy.wonderlens.util;

import android.content.Context;
import android.view.View;

import cn.hz.ycqy.wonderlens.widget.ActionPopup;

final class ShowLensTipRunnable implements Runnable
{
	private final ActionPopup dialog;
	private final View view;
	private final Context context;

	private ShowLensTipRunnable(ActionPopup dialog, View view, Context context)
	{
		this.dialog = dialog;

		this.view = view;
		this.context = context;
	}

	public static Runnable create(ActionPopup dialog, View view, Context context)
	{
		return new ShowLensTipRunnable(dialog, view, context);
	}

	@Override
	public void run()
	{
		GuideHelper.showLensTip(dialog, view, context);
	}
}
