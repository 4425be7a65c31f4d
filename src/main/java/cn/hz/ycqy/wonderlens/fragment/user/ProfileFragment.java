/*
 * Shows the signed-in user's profile header and a grid of badges. createView inflates the layout
 * and initViews binds the widgets, with this fragment as the listener for the settings row and the
 * badge grid. It then starts two independent requests: one for the profile and one for the medal
 * list. The profile reply is given the stored token, shown, and saved through
 * CustomApplication.setUser. onResume shows the cached app-wide user again, so edits made on other
 * screens appear on return. Taps log a TCAgent event and open a SecondaryActivity screen.
 */
package cn.hz.ycqy.wonderlens.fragment.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.RequestBody;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.SecondaryActivity;
import cn.hz.ycqy.wonderlens.adapter.BadgeAdapter;
import cn.hz.ycqy.wonderlens.api.MedalApi;
import cn.hz.ycqy.wonderlens.api.UserApi;
import cn.hz.ycqy.wonderlens.bean.Badge;
import cn.hz.ycqy.wonderlens.bean.BadgeList;
import cn.hz.ycqy.wonderlens.bean.User;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;

import com.bumptech.glide.Glide;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.List;

public class ProfileFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static String TAG = "我的";


    ImageView avatar;
    TextView nameText;

    TextView growthText;
    TextView widText;
    GridView badgeGrid;
    View settingView;
    /**
     * Holds the list from the last successful medal reply; onItemClick indexes into it by grid
     * position, which matches because the adapter is built from the same list.
     */
    List<Badge> badges;

    public ProfileFragment() {
    }

    private void loadMedals() {
        // One request asks for size 100 starting at from 0; no further pages are requested.
        RequestBody body = new RequestBodyBuilder().put("size", 100).put("from", 0).toBody();
        // Bound until STOP, so a reply that arrives after the fragment stops is dropped and the
        // grid keeps its earlier contents.
        serviceProvider.create(MedalApi.class).medalList(body)
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onError(int code, String msg) {
                        // Unlike the profile request, this one does not call super._onError; the
                        // message is only logged.
                        LogUtil.logError("msg=" + msg);
                    }

                    @Override
                    public void _onNext(Object object) {
                        handleBadges((BadgeList) object);
                    }

                    public void handleBadges(BadgeList response) {
                        // A null reply or a null list leaves both badges and the grid unchanged.
                        if (response != null && response.badgeList != null) {
                            badges = response.badgeList;
                            showBadges();
                        }
                    }

                });
    }

    /**
     * Called from the profile reply and from onResume; user must be non-null.
     */
    private void showUser(User user) {
        // load logo
        if (!TextUtils.isEmpty(user.logo)) {
            Glide.with(this).load(user.logo).asBitmap().into(avatar);
        }
        // show name
        if ("m".equals(user.gender)) {
            // The gender icon is drawn at the end of the name text; "m".equals also copes with a
            // null gender.
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.male, 0);
        } else if ("f".equals(user.gender)) {
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.female, 0);
        } else {
            // Any gender other than "m" or "f", including null, removes the icon.
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        nameText.setText(user.nickname);
        // show grow value
        growthText.setText(user.growthValue + "");
        // show wid
        widText.setText("WID: " + user.wid);
    }

    private void showBadges() {
        // A new adapter is created each time badges arrive, rather than the existing one being
        // updated.
        BadgeAdapter adapter = new BadgeAdapter(context, badges);
        badgeGrid.setAdapter(adapter);
    }

    private void loadProfile() {
        serviceProvider.create(UserApi.class).profile()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onError(int code, String msg) {
                        super._onError(code, msg);
                    }

                    @Override
                    public void _onNext(Object object) {
                        handleUser((User) object);

                    }

                    public void handleUser(User user) {
                        // The locally stored token is copied onto the fetched user before it
                        // replaces the app-wide user, so setUser keeps the current session token.
                        user.token = CustomApplication.getToken();
                        showUser(user);
                        CustomApplication.setUser(user);
                    }
                });

    }

    private void initViews() {

        nameText = (TextView) rootView.findViewById(R.id.name);
        avatar = (ImageView) rootView.findViewById(R.id.avatar);
        growthText = (TextView) rootView.findViewById(R.id.growValue);
        widText = (TextView) rootView.findViewById(R.id.wid);

        badgeGrid = (GridView) rootView.findViewById(R.id.badgeListView);
        badgeGrid.setOnItemClickListener(this);
        settingView = rootView.findViewById(R.id.profile_setting);
        settingView.setOnClickListener(this);

        // Making the avatar focusable in touch mode and requesting focus gives it the initial
        // focus in the layout.
        avatar.setFocusable(true);
        avatar.setFocusableInTouchMode(true);
        avatar.requestFocus();
    }

    public static ProfileFragment newInstance(Bundle args) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_prifile, container, false);
        initViews();
        loadProfile();
        loadMedals();
    }

    @Override
    public void onClick(View v) {
        // settingView is the only view with this click listener, so every click here means the
        // settings row.
        TCAgent.onEvent(context, "my_personal_inform");
        SecondaryActivity.openProfileSetting(getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TCAgent.onEvent(context, "my_achieve");
        Bundle args = new Bundle();
        // position comes from the grid, so badges must be non-null and hold that index; the grid
        // only has items after showBadges has set badges.
        args.putInt("id", badges.get(position).id);
        SecondaryActivity.openBadge(getActivity(), badges.get(position).id);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached user can be shown here before, or without, a fresh profile reply.
        if (CustomApplication.getCurrentUser() != null) {
            showUser(CustomApplication.getCurrentUser());
        }
    }

}
