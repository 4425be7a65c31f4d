/*
 * Shows one badge: createView binds the views and requests the badge by the "id" argument through
 * MedalApi. The result is stored in the badge field and drawn by bindBadge when the fragment is
 * still attached. When the badge carries share data, the host SecondaryActivity shows its right
 * button, and a click on it arrives as a RightButtonClickEvent; the handler logs an analytics
 * event and opens a OnekeyShare dialog filled from the badge. A completed share comes back through
 * PlatformActionListener and logs a second event that names the platform.
 */
package cn.hz.ycqy.wonderlens.fragment.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import okhttp3.RequestBody;

import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.SecondaryActivity;
import cn.hz.ycqy.wonderlens.api.MedalApi;
import cn.hz.ycqy.wonderlens.bean.Badge;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.event.RightButtonClickEvent;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.tendcloud.tenddata.TCAgent;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

public class BadgeDetailFragment extends BaseFragment implements PlatformActionListener {

    public static String TAG="徽章详情";


    TextView nameText,levelText,tipText,progressContentText,progressNumberText;
    ImageView badgeIcon;
    ProgressBar progressBar;


    /**
     * Null until the detail request succeeds; bindBadge, the share handler and onComplete all read
     * it.
     */
    Badge badge;

    private void loadBadge() {
        // The id is read as an int argument and sent as its decimal string, so 7 becomes "7".
        RequestBody body = new RequestBodyBuilder()
                .put("id", getArguments().getInt("id") + "")
                .toBody();

        serviceProvider.create(MedalApi.class).detail(body)
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber<Badge>() {
                    @Override
                    public void _onError(int code, final String msg) {
                        // Errors are left to ResultSubscriber's default handling, and no view
                        // changes here.
                        super._onError(code, msg);
                    }

                    @Override
                    public void _onNext(Badge data) {
                        onLoaded(data);
                    }

                    public void onLoaded(Badge data) {
                        BadgeDetailFragment.this.badge = data;
                        // The badge is kept even after the fragment is detached, but binding waits
                        // until it is added, because bindBadge touches views, Glide and the
                        // activity.
                        if (!BadgeDetailFragment.this.isAdded()) return;
                        BadgeDetailFragment.this.bindBadge();
                    }
                });
    }

    private void bindBadge() {
        // Skips the image load when the icon URL is null or empty, which leaves the ImageView as
        // laid out.
        if(!TextUtils.isEmpty(badge.icon))
            com.bumptech.glide.Glide.with(this)
                .load(badge.icon)
                .asBitmap()
                    .into(badgeIcon);
        nameText.setText(badge.name);
        levelText.setText("Lv." + badge.lev);
        tipText.setText(badge.detail);
        progressContentText.setText(badge.ps);
        progressNumberText.setText(badge.currentExp + "/" + badge.maxExp);
        progressBar.setProgress(50);
        // Percent of the level filled: currentExp 30 of maxExp 120 gives 30*100.0/120 = 25. With
        // maxExp 0, the double division yields infinity or NaN, which the cast turns into
        // Integer.MAX_VALUE or 0.
        progressBar.setProgress((int) (badge.currentExp * 100.0 / badge.maxExp));
        // The host must be a SecondaryActivity; the share button appears only for badges that have
        // share info.
        if (badge.share != null) {
            ((SecondaryActivity)getActivity()).showRightButton();
        }
    }

    private void initViews() {
        nameText = (TextView) rootView.findViewById(R.id.name);
        levelText = (TextView) rootView.findViewById(R.id.level);
        tipText = (TextView) rootView.findViewById(R.id.tip);
        progressContentText = (TextView) rootView.findViewById(R.id.progress_content);
        progressNumberText = (TextView) rootView.findViewById(R.id.progress_number);
        badgeIcon= (ImageView) rootView.findViewById(R.id.imageView);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
    }


    private void shareBadge() {
        LogUtil.logError("showShare");
        // Nothing opens until a badge with share data has loaded.
        if(badge != null && badge.share != null) {
            // share dialog filled from the badge's share info, reporting back to this fragment
            OnekeyShare oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();
            oks.setTitle(badge.share.title);
            oks.setTitleUrl(badge.share.url);
            oks.setText(badge.share.description);
            oks.setImageUrl(badge.icon);
            oks.setUrl(badge.share.url);
            oks.setCallback(this);
            oks.show(getContext());
        }
    }

    public static BadgeDetailFragment newInstance(Bundle args) {
        BadgeDetailFragment fragment = new BadgeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_badge, container, false);
        initViews();
        loadBadge();
    }

    @Subscribe
    public void onBadgeShareClick(RightButtonClickEvent event) {
        LogUtil.logError("onBadgeShareClick");
        HashMap arguments = new HashMap<>(1);
        // Analytics parameter keyed by badge name and level, such as "Gold Lv.3", with "0" as the
        // value; onComplete uses the platform name as the value instead.
        arguments.put(badge.name + " Lv." + badge.lev, "0");
        TCAgent.onEvent(context, "my_achieve_showoff", "", arguments);
        shareBadge();
    }

    /**
     * Cancel and error are ignored; only a completed share is recorded.
     */
    @Override
    public void onCancel(Platform platform, int i) {

    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        HashMap arguments = new HashMap<>(1);
        arguments.put(badge.name + " Lv." + badge.lev, platform.getName());
        TCAgent.onEvent(context, "my_achieve_share", "", arguments);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }
}
