package cn.hz.ycqy.wonderlens.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.fragment.user.MessageFragment;
import cn.hz.ycqy.wonderlens.fragment.user.ProfileFragment;

/**
 * The user's own screen with two tabs: the profile (ProfileFragment, first) and the message centre
 * (MessageFragment). Opened from the camera screen's menu, the new-message banner and push
 * notifications; from here the scan history, the tickets and the settings open.
 */
public class ProfileActivity extends BaseFragmentActivity {

    private TextView profileTab;
    private TextView messageTab;
    private int selectedColor;
    private int normalColor;

    /**
     * Started for a result so that MainActivity, on RESULT_CODE_PROFILE, shows its toolbars again.
     */
    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ProfileActivity.class), REQUEST_CODE_MAIN);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.ani_no);
    }

    @Override
    public int getFragmentContainer() {
        return R.id.profileContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        selectedColor = getResources().getColor(R.color.primary);
        normalColor = getResources().getColor(R.color.text_gray);

        profileTab = (TextView) findViewById(R.id.profileTab);
        messageTab = (TextView) findViewById(R.id.messageTab);
        profileTab.setText(ProfileFragment.TAG);
        messageTab.setText(MessageFragment.TAG);
        profileTab.setOnClickListener(this::onTabClick);
        messageTab.setOnClickListener(this::onTabClick);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        findViewById(R.id.history).setOnClickListener(this::onHistoryClick);
        findViewById(R.id.tickets).setOnClickListener(this::onTicketsClick);
        findViewById(R.id.settings).setOnClickListener(this::onSettingsClick);

        // The profile is the bottom entry of the stack; back from it closes the screen.
        replaceFragment(ProfileFragment.class, null, null, 0, 0, 0, 0);
    }

    /**
     * The message tab is put over the profile; choosing the profile again pops back to it.
     */
    private void onTabClick(View view) {
        if (view == messageTab) {
            replaceFragment(MessageFragment.class, null, null, 0, 0, 0, 0);
        } else {
            replaceFragment(ProfileFragment.class, null, null, 0, 0, 0, 0);
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onHistoryClick(View view) {
        HistoryActivity.start(this);
    }

    private void onTicketsClick(View view) {
        SecondaryActivity.openNotice(this);
    }

    private void onSettingsClick(View view) {
        SecondaryActivity.openUserHome(this);
    }

    @Override
    public void onCurrentFragmentChanged(String tag) {
        boolean messages = MessageFragment.TAG.equals(tag);
        messageTab.setTextColor(messages ? selectedColor : normalColor);
        profileTab.setTextColor(messages ? normalColor : selectedColor);
    }

    @Override
    public void onFinish() {
        setResult(RESULT_CODE_PROFILE);
        super.onFinish();
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }
}
