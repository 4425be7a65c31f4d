/*
 * Drives the first-run guide popups and a few other anchored ActionPopup hints. checkGuide is the
 * entry point: if the "guide_scan" key is not stored in PrefsStore, it asks the server whether the
 * user has been led. An unled user sees the intro popup, whose dismissal opens the step-2 scan
 * guide; otherwise the lens guide follows. Each guide stores its own key when dismissed and is
 * skipped once that key is set, and the lens and recent guides end in onGuideFinished, which posts
 * a GuideFinishedEvent two seconds later. The small action and runnable classes route popup
 * callbacks into the static methods here.
 */
package cn.hz.ycqy.wonderlens.util;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.RequestBody;

import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.MainActivity;
import cn.hz.ycqy.wonderlens.api.UserApi;
import cn.hz.ycqy.wonderlens.bean.User;
import cn.hz.ycqy.wonderlens.event.GuideFinishedEvent;
import cn.hz.ycqy.wonderlens.widget.ActionPopup;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

public class GuideHelper
{

	/**
	 * Indices 0 to 4 are loaded by showScanGuide into guide_scan_image_1 to guide_scan_image_5.
	 */
	public static final String[] noviceImageUrls = {
			"http://static.guidecdn.example/resource/backend/novice/1.png",
			"http://static.guidecdn.example/resource/backend/novice/2.png",
			"http://static.guidecdn.example/resource/backend/novice/3.png",
			"http://static.guidecdn.example/resource/backend/novice/4.png",
			"http://static.guidecdn.example/resource/backend/novice/5.png",
	};

	/**
	 * Set when the intro or the lens guide starts, cleared by onGuideFinished.
	 */
	public static boolean scanGuideShowing = false;
	// Set when the scan guide hands over to a real scan; consumed by CameraFragment.onGameResponse
	public static boolean waitingForScan = false;
	/**
	 * Holds only the waiting tip so dismissGuideDialog can close it later; each new tip overwrites
	 * it.
	 */
	static ActionPopup guideDialog;

	/**
	 * Step 2 of the scan guide, anchored to the scan button and not cancelable; returns null
	 * without showing anything when "guide_scan" is already stored.
	 */
	public static ActionPopup showScanGuide(final Context context, final View btnScan)
	{
		if (PrefsStore.getInstance(context).getBooleanOrFalse("guide_scan"))
			return null;
		LogUtil.logError("step2");
		final ActionPopup dialog = new ActionPopup(context)
				.setLayout(R.layout.view_guide_scan_step2)
				.setBackgroundColor(context.getResources().getColor(android.R.color.transparent))
				.setAnchor(btnScan)
				.setShowAnimation(300, 0.3f, 1.0f)
				.setDismissAnimation(300, 1.0f, 0f)
				.setCancelable(false)
				.setFocusable(true)
				.setOffset(10,10)
				.setOnDismissAction(NoOpActionOne.getInstance())
				.setCornerRadius(8)
				.setPosition(4);
		dialog.show();
		// The click and dismiss actions are attached after show(), following the no-op given in
		// the builder chain; the dismiss action stores "guide_scan" and sends lead = true to the
		// server.
		dialog
				.setOnClickAction(DismissAndMarkWaitingClick.create(dialog, btnScan))
				.setOnDismissAction(MarkScanGuideSeenAction.create(context));

		// Each image is passed through CropCircleTransformation into its matching view in the
		// popup's contentView.
		com.bumptech.glide.Glide
				.with(context)
				.load(noviceImageUrls[0])
				.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(context)})
				.into((ImageView) dialog.contentView.findViewById(R.id.guide_scan_image_1));
		com.bumptech.glide.Glide
				.with(context)
				.load(noviceImageUrls[1])
				.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(context)})
				.into((ImageView) dialog.contentView.findViewById(R.id.guide_scan_image_2));
		com.bumptech.glide.Glide
				.with(context)
				.load(noviceImageUrls[2])
				.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(context)})
				.into((ImageView) dialog.contentView.findViewById(R.id.guide_scan_image_3));
		com.bumptech.glide.Glide
				.with(context)
				.load(noviceImageUrls[3])
				.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(context)})
				.into((ImageView) dialog.contentView.findViewById(R.id.guide_scan_image_4));
		com.bumptech.glide.Glide
				.with(context)
				.load(noviceImageUrls[4])
				.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(context)})
				.into((ImageView) dialog.contentView.findViewById(R.id.guide_scan_image_5));

		return dialog;
	}

	/**
	 * Clears scanGuideShowing, sets MainActivity.shouldCheckLensRecommend and posts the event 2000
	 * ms later; new Handler() binds to the calling thread's Looper, so this must run on a thread
	 * that has one, such as the main thread.
	 */
	public static void onGuideFinished()
	{
		scanGuideShowing = false;
		MainActivity.shouldCheckLensRecommend = true;
		new Handler().postDelayed(PostScanEventRunnable.getInstance(), 2000);
	}

	/**
	 * Shows the tip after a step-2 tap. The flag stays set until CameraFragment.onGameResponse
	 * dismisses the tip and clears it.
	 */
	public static void showWaitingTip(final Context context)
	{
		// waitingForScan is set only by dismissAndMarkWaiting, that is, after the step-2 popup was
		// tapped.
		if (waitingForScan)
		{
			if (PrefsStore.getInstance(context).getBooleanOrFalse("guide_scan"))
				return;

			guideDialog = createSingleTextTip(context, null);
			guideDialog.setPosition(4).setMargin(20).setOnDismissAction(NoOpActionTwo.getInstance()).show();
			((TextView) guideDialog.contentView.findViewById(R.id.tvContent)).setText("等待扫描结果");
		}
	}

	/**
	 * The context must be a MainActivity, because its retrofit field is used for the lead query; a
	 * server error and lead == true both store "guide_scan" and go on to the lens guide, and only
	 * lead == false starts the scan intro.
	 */
	public static void checkGuide(final Context context, final View btnScan, final View btnLens)
	{
		LogUtil.logError("guideCheck");
		if (PrefsStore.getInstance(context).getBooleanOrFalse("guide_scan"))
			showLensGuideIfNeeded(context, btnLens);
		else
			((MainActivity) context)
				.retrofit
				.create(UserApi.class)
				.getLead()
				.compose(LogoUploader.<User>scheduledResult())
				.subscribe(new ResultSubscriber<User>()
				{
					@Override
					public void _onNext(final User user)
					{
						handleLead(user);
					}

					@Override
					public void _onError(int code, String errorMessage)
					{
						PrefsStore.getInstance(context).putBoolean("guide_scan", true);
						GuideHelper.showLensGuideIfNeeded(context, btnLens);
					}

					public void handleLead(final User user)
					{
						if (!user.lead)
						{
							GuideHelper.showScanStep1(context, btnScan);
						}
						else
						{
							PrefsStore.getInstance(context).putBoolean("guide_scan", true);
							GuideHelper.showLensGuideIfNeeded(context, btnLens);
						}
					}
				});
	}

	/**
	 * Cancelable comment menu anchored to the view, with the caller's listener passed to
	 * setClickable; the text is set into tvContent after show().
	 */
	public static void showCommentMenu(final Context context, final View view, final String content, final View.OnClickListener listener)
	{
		final ActionPopup dialog = new ActionPopup(context)
				.setLayout(R.layout.dialog_comment_menu)
				.setBackgroundColor(android.R.color.transparent)
				.setOverlayColor(android.R.color.transparent)
				.setAnchor(view)
				.setPosition(2)
				.setShowAnimation(300, 0.3f, 1.0f)
				.setDismissAnimation(300, 1.0f, 0f)
				.setCancelable(true)
				.setFocusable(true)
				.setCornerRadius(8)
				.setOffset(20, 20)
				.setClickable(true, listener);
		dialog.show();
		((TextView)dialog.contentView.findViewById(R.id.tvContent)).setText(content);


	}

	/**
	 * Same popup pattern for a lens recommendation, with the caller's ViewAction as the click
	 * action; it also records a "gps_notice" event carrying the content.
	 */
	public static void showLensRecommend(final Context context, final View view, final String content,
			final ActionPopup.ViewAction listener)
	{
		final ActionPopup dialog = new ActionPopup(context)
				.setLayout(R.layout.view_lens_recommend)
				.setBackgroundColor(android.R.color.transparent)
				.setOverlayColor(android.R.color.transparent)
				.setPosition(4)
				.setShowAnimation(300, 0.3f, 1.0f)
				.setDismissAnimation(300, 1.0f, 0f)
				.setCancelable(true)
				.setFocusable(true)
				.setCornerRadius(8)
				.setOffset(20, 20)
				.setClickable(true, null)
				.setAnchor(view)
				.setOnClickAction(listener);
		dialog.show();
		((TextView)dialog.contentView.findViewById(R.id.tvContent)).setText(content);

		Map<String, String> hashMap = new HashMap<>(1);
		hashMap.put("内容", content);
		TCAgent.onEvent(context, "gps_notice", null, hashMap);
	}

	/**
	 * Closes only the waiting tip held in guideDialog; the field is not cleared afterwards.
	 */
	public static void dismissGuideDialog(Context context)
	{
		if (guideDialog != null)
		{
			guideDialog.dismiss();
		}
	}

	/**
	 * One-time hint on the given view, gated by "guide_recent"; a tap dismisses it and clicks the
	 * view, and dismissal finishes the guide and stores the key.
	 */
	public static void showRecentGuide(final Context context, final View view)
	{
		if (PrefsStore.getInstance(context).getBooleanOrFalse("guide_recent"))
			return;
		LogUtil.logError("onScanFailed");
		final ActionPopup dialog = createSingleTextTip(context, view);
		// The plain click listener is cleared so that only the click action handles taps.
		dialog.setPosition(0)
				.setMargin(20)
				.setBackgroundResource(R.drawable.guide_here)
				.setOnClickListener((View.OnClickListener) null)
				.setOnClickAction(DismissAndClickListener.create(dialog, view))
				.setOnDismissAction(MarkRecentGuideSeenAction.create(context))
				.show();
		((TextView) dialog.contentView.findViewById(R.id.tvContent)).setText("不知道扫什么?\n这里能让你知道更多");

		TCAgent.onEvent(context, "tut_tag");
	}

	/**
	 * Clicks only the first argument; PerformClickAction passes its stored button there, so the
	 * real button is clicked rather than the tapped popup view.
	 */
	static void clickView(View v, View view)
	{
		v.performClick();
	}

	/**
	 * Sends a body with lead set to true so the server records the user as led; the response
	 * handler does nothing, and the context must be a MainActivity.
	 */
	private static void setLeadFlag(final Context context)
	{
		RequestBody body = new RequestBodyBuilder()
				.put("lead", true)
				.toBody();
		((MainActivity) context)
				.retrofit
				.create(UserApi.class)
				.setLead(body)
				.compose(LogoUploader.<User>scheduledResult())
				.subscribe(new ResultSubscriber<User>()
				{
					@Override
					public void _onNext(final User user)
					{
						handleSetLead(user);
					}

					public void handleSetLead(final User user)
					{
					}
				});
	}

	/**
	 * Intro popup with no anchor; when it is dismissed, RetryScanGuideAction opens step 2 on
	 * btnScan.
	 */
	private static void showScanStep1(final Context context, final View btnScan)
	{
		scanGuideShowing = true;
		final ActionPopup dialog = new ActionPopup(context)
				.setLayout(R.layout.view_guide_scan_step1)
				.setAnchor(null)
				.setPosition(4)
				.setShowAnimation(300, 0.3f, 1.0f)
				.setDismissAnimation(300, 1.0f, 0f)
				.setCancelable(true)
				.setFocusable(true)
				.setOffset(20, 20)
				.setOnDismissAction(RetryScanGuideAction.create(context, btnScan))
				.setTouchable(true);
		dialog.show();
		((TextView) dialog.contentView.findViewById(R.id.tvTitle)).setText(R.string.app_name);
		((TextView) dialog.contentView.findViewById(R.id.tvContent)).setText("扫一扫发现不一样的世界");
		TCAgent.onEvent(context, "tut_intro");
	}

	/**
	 * Builds the tip now but shows it through a runnable posted on btnLens 500 ms later, so the
	 * show runs on that view's message queue.
	 */
	private static void showLensGuideIfNeeded(final Context context, final View btnLens)
	{
		if (PrefsStore.getInstance(context).getBooleanOrFalse("guide_lens"))
			return;
		scanGuideShowing = true;
		final ActionPopup dialog = createSingleTextTip(context, btnLens);
		btnLens.postDelayed(ShowLensTipRunnable.create(dialog, btnLens, context), 500);
	}

	/**
	 * Base builder for the single-text tip layout; callers set position, margin and actions before
	 * calling show().
	 */
	public static ActionPopup createSingleTextTip(Context context, View anchor)
	{
		return new ActionPopup(context)
				.setLayout(R.layout.view_guide_single_text_tip)
				.setAnchor(anchor)
				.setShowAnimation(300, 0.3f, 1.0f)
				.setDismissAnimation(300, 1.0f, 0f)
				.setCancelable(true)
				.setFocusable(true)
				.setOffset(20, 20)
				.setTouchable(true);
	}

	static void dismissAndClick(ActionPopup dialog, View btnScan, View v)
	{
		dialog.dismiss();
		btnScan.performClick();
	}

	/**
	 * waitingForScan is set before the click, so code reached through that click already sees the
	 * flag.
	 */
	static void dismissAndMarkWaiting(ActionPopup dialog, View btnScan, View v)
	{
		dialog.dismiss();
		waitingForScan = true;
		btnScan.performClick();
	}

	/**
	 * Sends the server flag first and then stores the local key, which is the one every gate in
	 * this class checks.
	 */
	static void markScanGuideSeen(Context context)
	{
		setLeadFlag(context);
		PrefsStore.getInstance(context).putBoolean("guide_scan", true);
	}

	/**
	 * Position 0 with the guide_here background; a tap clicks btnLens, and dismissal stores
	 * "guide_lens" and finishes the guide.
	 */
	static void showLensTip(ActionPopup dialog, View btnLens, Context context)
	{
		dialog.setPosition(0)
				.setMargin(20)
				.setBackgroundResource(R.drawable.guide_here)
				.setOnClickAction(PerformClickAction.create(btnLens))
				.setOnDismissAction(MarkLensGuideSeenAction.create(context))
				.show();
		((TextView) dialog.contentView.findViewById(R.id.tvContent)).setText("点击参加更多好玩的活动\n快速玩转AR");
	}

	static void markLensGuideSeen(Context context)
	{
		PrefsStore.getInstance(context).putBoolean("guide_lens", true);
		onGuideFinished();
	}

	/**
	 * Finishes before storing the key, the reverse of markLensGuideSeen; either order leaves the
	 * same final state.
	 */
	static void markRecentGuideSeen(Context context)
	{
		onGuideFinished();
		PrefsStore.getInstance(context).putBoolean("guide_recent", true);
	}

	static void postScanEvent()
	{
		// Goes through the default EventBus to any subscriber of GuideFinishedEvent.
		org.greenrobot.eventbus.EventBus.getDefault().post(new GuideFinishedEvent());
	}

	// Intentionally empty dismiss callback
	static void noopStepOne()
	{

	}

	// Intentionally empty dismiss callback
	static void noopStepTwo()
	{

	}

	/**
	 * Runs when the intro is dismissed; showScanGuide does nothing if "guide_scan" is already
	 * stored.
	 */
	static void retryScanGuide(Context context, View btnScan)
	{
		showScanGuide(context, btnScan);
	}
}
