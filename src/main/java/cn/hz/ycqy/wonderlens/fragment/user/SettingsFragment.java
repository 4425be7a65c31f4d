/*
 * Builds the settings menu. createView inflates the layout, finds six row views and registers this
 * fragment as the click listener for all of them. onClick matches the clicked view by identity.
 * Five rows replace the current fragment through the host BaseFragmentActivity: cache clearing,
 * push settings, feedback, about, and a web view for the service protocol. The logout row ends the
 * session without navigating to a fragment.
 */
package cn.hz.ycqy.wonderlens.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.hz.ycqy.wonderlens.ActivityStack;
import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.activity.MainActivity;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.fragment.WebViewFragment;
import cn.hz.ycqy.wonderlens.fragment.user.feedback.FeedbackFragment;

import com.tendcloud.tenddata.TCAgent;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    public static String TAG = "设置";

    View clearDataItem;
    View feedbackItem;
    View aboutItem;
    View protocolItem;
    View pushSettingItem;
    View logoutItem;

    /**
     * The analytics event is recorded first. Then the session and activity-stack helpers run, and
     * only after that is login opened from this fragment's activity. getActivity() must therefore
     * still be non-null here.
     */
    private void logout() {

        TCAgent.onEvent(context, "my_logout");

        CustomApplication.clearSession();
        ActivityStack.finishNonMainActivities();
        MainActivity.openLogin(getActivity());
    }

    public static SettingsFragment newInstance(Bundle args) {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent) {
        rootView = inflater.inflate(R.layout.activity_setting, parent, false);

        // onClick compares views by reference, so these fields must hold the same instances that
        // receive the listener below.
        clearDataItem = rootView.findViewById(R.id.clear_data);
        pushSettingItem = rootView.findViewById(R.id.tvPushSetting);
        feedbackItem = rootView.findViewById(R.id.setting_feedback);
        aboutItem = rootView.findViewById(R.id.setting_about);
        logoutItem = rootView.findViewById(R.id.setting_logout);
        protocolItem = rootView.findViewById(R.id.setting_protocol);

        clearDataItem.setOnClickListener(this);
        pushSettingItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        protocolItem.setOnClickListener(this);
        logoutItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch casts the host to BaseFragmentActivity, and a view matching no branch is
        // ignored. The protocol row is the only one that passes arguments: a bundle with the page
        // address under "url", plus a title as the third argument to replaceFragment.
        if (v == protocolItem) {
            Bundle arguments = new Bundle();
            arguments.putString("url", "http://static.vendor.example/app/policies/privacy.html");
            ((BaseFragmentActivity) getActivity())
                    .replaceFragment(WebViewFragment.class, arguments, "服务协议");
        } else if (v == clearDataItem) {
            ((BaseFragmentActivity) getActivity())
                    .replaceFragment(CacheClearFragment.class, null);
        } else if (v == feedbackItem) {
            ((BaseFragmentActivity) getActivity())
                    .replaceFragment(FeedbackFragment.class, null);
        } else if (v == aboutItem) {
            ((BaseFragmentActivity) getActivity())
                    .replaceFragment(AboutFragment.class, null);
        } else if (v == logoutItem) {
            logout();
        } else if (v == pushSettingItem) {
            ((BaseFragmentActivity) getActivity())
                    .replaceFragment(PushSettingFragment.class, null);
        }
    }
}
