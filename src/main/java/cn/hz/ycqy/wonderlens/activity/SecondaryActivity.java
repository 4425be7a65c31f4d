/*
 * Hosts one of several unrelated screens under a shared top bar, choosing the fragment from an
 * integer "action" extra. Each static open method builds an intent with its action code and any
 * argument, such as a badge id or URL. It then starts this activity and plays the slide-in
 * transition. onCreate binds the top-bar views and calls showActionFragment, which reads the code
 * back and swaps in the matching fragment. Back presses, the close button and the right-hand
 * controls are handled according to the current fragment, and some sign-up screens send analytics
 * events on back.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.AppConstants;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.event.RightButtonClickEvent;
import cn.hz.ycqy.wonderlens.fragment.account.PasswordLoginFragment;
import cn.hz.ycqy.wonderlens.fragment.account.PhoneInputFragment;
import cn.hz.ycqy.wonderlens.fragment.account.VerifyCodeFragment;
import cn.hz.ycqy.wonderlens.fragment.register.InitUserFragment;
import cn.hz.ycqy.wonderlens.fragment.order.GoodsListFragment;
import cn.hz.ycqy.wonderlens.fragment.order.TicketDetailFragment;
import cn.hz.ycqy.wonderlens.fragment.order.TicketListFragment;
import cn.hz.ycqy.wonderlens.fragment.user.BadgeDetailFragment;
import cn.hz.ycqy.wonderlens.fragment.user.ProfileSettingFragment;
import cn.hz.ycqy.wonderlens.fragment.user.SettingsFragment;
import cn.hz.ycqy.wonderlens.fragment.user.feedback.FeedbackFragment;
import cn.hz.ycqy.wonderlens.fragment.user.feedback.MyFeedbackFragment;
import cn.hz.ycqy.wonderlens.fragment.user.feedback.SubmitFeedbackFragment;
import cn.hz.ycqy.wonderlens.util.LogUtil;

import com.jaeger.library.StatusBarUtil;
import com.tendcloud.tenddata.TCAgent;

public class SecondaryActivity extends ImagePickActivity implements View.OnClickListener {

    /**
     * Action codes carried in the "action" extra. showActionFragment switches on the same numbers
     * written as literals, so a value changed here must also be changed in its case, or the
     * launcher opens a different screen.
     */
    private static int actionUserHome = 0;
    private static int actionProfileSetting = 1;
    private static int actionBadge = 2;
    private static int actionWebPage = 3;
    private static int actionNotice = 4;
    private static int actionNameSetup = 5;
    private static int actionRegister = 6;
    private static int actionIdentify = 7;


    /**
     * Requests action 7, which shows InitUserFragment with the white title style.
     */
    public static void openIdentify(Activity activity) {
        Intent i = new Intent(activity, SecondaryActivity.class);
        i.putExtra("action", actionIdentify);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * The badge id travels as the "badgeId" extra and reaches BadgeDetailFragment under the key
     * "id"; a missing extra becomes 0.
     */
    public static void openBadge(Activity activity, int badgeId) {
        Intent i = new Intent(activity, SecondaryActivity.class);
        i.putExtra("action", actionBadge);
        i.putExtra("badgeId", badgeId);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * The URL is passed on under "url" to GoodsListFragment inside this activity.
     */
    public static void openWebPage(Activity activity, String url) {
        Intent i = new Intent(activity, SecondaryActivity.class);
        i.putExtra("action", actionWebPage);
        i.putExtra("url", url);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Action 5 shows PasswordLoginFragment with the white title style.
     */
    public static void openNameSetup(Activity activity) {
        Intent i = new Intent(activity, SecondaryActivity.class);
        i.putExtra("action", actionNameSetup);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Action 6 shows PhoneInputFragment in register mode (its own action 2), titled with the
     * register string.
     */
    public static void openRegister(Activity activity) {
        Intent i = new Intent(activity, SecondaryActivity.class);
        i.putExtra("action", actionRegister);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }


    /**
     * Action 0 shows SettingsFragment; an intent without an "action" extra also ends up here.
     */
    public static void openUserHome(Activity activity) {
        Intent i = new Intent(activity, SecondaryActivity.class);
        i.putExtra("action", actionUserHome);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Writes a log line through the error channel, then opens ProfileSettingFragment (action 1).
     */
    public static void openProfileSetting(Activity activity) {
        LogUtil.logError("startProfileSetting");
        Intent i = new Intent(activity, SecondaryActivity.class);
        i.putExtra("action", actionProfileSetting);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Action 4 shows TicketListFragment.
     */
    public static void openNotice(Activity activity) {
        Intent i = new Intent(activity, SecondaryActivity.class);
        i.putExtra("action", actionNotice);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }


    /**
     * Code read from the launching intent, kept on the instance after showActionFragment returns.
     */
    public int action;

    ImageView closeButton;
    TextView titleView;
    ImageView rightButton;
    TextView rightTextView;
    View container;
    View rootView;
    View topBar;

    @Override
    public int getFragmentContainer() {
        return R.id.container;
    }

    // switches the top bar and status bar to the white style
    public void setTitleStyle(int style) {
        // Called before the fragment is placed for actions 5, 6 and 7; the other actions keep
        // whatever colours the layout gives the bar.
        topBar.setBackgroundColor(getResources().getColor(R.color.white));
        titleView.setTextColor(getResources().getColor(R.color.text_black));
        closeButton.setImageResource(R.drawable.back_black);
        StatusBarUtil.setColor(SecondaryActivity.this, getResources().getColor(R.color.white));
    }

    @Override
    public View getAnchorView() {
        return findViewById(R.id.dim);
    }

    /**
     * Broadcasts a RightButtonClickEvent on the activity's event bus, so a subscribed fragment can
     * react without holding a reference to the button.
     */
    void postRightButtonClick(View view) {
        eventBus.post(new RightButtonClickEvent());
    }

    /**
     * Opens the user's feedback list from the right-hand text link shown while FeedbackFragment is
     * current.
     */
    private void showFeedbackFragment(View view) {
        replaceFragment(MyFeedbackFragment.class, null);
    }

    private void showActionFragment() {
        // A missing extra defaults to 0, the user-home screen.
        action = getIntent().getIntExtra("action", 0);
        LogUtil.logError("action:" + action);
        switch (action) {
            case 6:  // register
                setTitleStyle(0);
                // Inner action 2 puts PhoneInputFragment in register mode; onBackPressed checks
                // the same value to pick its analytics event.
                Bundle bundle = new Bundle();
                bundle.putInt("action", 2);
                replaceFragment(PhoneInputFragment.class, bundle, getResources().getString(R.string.register), 0, 0, 0, 0);
                break;
            case 0: // user home
                replaceFragment(SettingsFragment.class, null, null, 0, 0, 0, 0);
                break;

            case 1: // profile setting
                replaceFragment(ProfileSettingFragment.class, null, null, 0, 0, 0, 0);
                break;
            case 2:
                // Example: openBadge(activity, 12) yields badgeId 12 here and a Bundle {id=12} for
                // the fragment.
                int badgeId = getIntent().getIntExtra("badgeId", 0);
                Bundle args = new Bundle();
                args.putInt("id", badgeId);
                replaceFragment(BadgeDetailFragment.class, args, null, 0, 0, 0, 0);
                break;
            case 3: // web page
                String url = getIntent().getStringExtra("url");
                Bundle args3 = new Bundle();
                args3.putString("url", url);
                replaceFragment(GoodsListFragment.class, args3, null, 0, 0, 0, 0);
                break;
            case 4:   // notice message
                replaceFragment(TicketListFragment.class, null);
                break;
            case 5:
                setTitleStyle(0);
                replaceFragment(PasswordLoginFragment.class, null, null, 0, 0, 0, 0);
                break;
            case 7:
                setTitleStyle(0);
                replaceFragment(InitUserFragment.class, null);
                break;
            // An unknown code places no fragment, leaving only the top bar.
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondary);

        container = findViewById(R.id.container);
        rootView = findViewById(R.id.root);
        closeButton = (ImageView) findViewById(R.id.close);
        // The close button goes through onClick to onBackPressed, so it gets the same per-fragment
        // handling as the hardware back key.
        closeButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        rightButton = (ImageView) findViewById(R.id.right);
        rightTextView = (TextView) findViewById(R.id.rightText);
        topBar = findViewById(R.id.top);

        // Runs last because setTitleStyle writes to topBar, titleView and closeButton, which must
        // already be bound.
        showActionFragment();
    }

    public void showRightButton() {
        // Shows the right icon and wires it to postRightButtonClick; fragments that want the
        // button call this.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(v -> {
            postRightButtonClick(v);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 110 is forwarded, and only while SubmitFeedbackFragment is current;
        // other results stop at the base class.
        if (requestCode == 110 && currentFragment instanceof SubmitFeedbackFragment) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // On a ticket detail the activity closes outright instead of using the default back
        // handling.
        if (currentFragment instanceof TicketDetailFragment) {
            finish();
        } else if (currentFragment instanceof InitUserFragment) {
            // The event name records whether the name screen was reached with a current user set
            // or not; going back happens either way.
            if (AppConstants.currentUser == null) {
                TCAgent.onEvent(context, "direct_name_back");
            } else {
                TCAgent.onEvent(context, "wechat_name_back");
            }
            super.onBackPressed();
        } else if (currentFragment instanceof PhoneInputFragment) {
            // Only register mode (action 2) records an event; other modes go straight back.
            switch (((PhoneInputFragment) currentFragment).getAction()) {
                case 2:
                    TCAgent.onEvent(context, "direct_phone_back");
                    break;
            }
            super.onBackPressed();
        } else if (currentFragment instanceof VerifyCodeFragment) {
            // Same rule for the verify-code screen: action 2 logs direct_identify_back before
            // going back.
            switch (((VerifyCodeFragment) currentFragment).getAction()) {
                case 2:
                    TCAgent.onEvent(context, "direct_identify_back");
                    break;
            }
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on any view other than the close button go to the base activity's handler.
        if (v == closeButton) {
            onBackPressed();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCurrentFragmentChanged(String title) {
        // Runs on every fragment change. The title is copied to the bar, and the right text link
        // is shown only for FeedbackFragment, with its listener reattached each time. For every
        // other fragment the link is hidden.
        titleView.setText(title);
        if (currentFragment instanceof FeedbackFragment) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setOnClickListener(v -> {
                showFeedbackFragment(v);
            });
        } else {
            rightTextView.setVisibility(View.GONE);
        }


    }

    @Override
    public void onFinish() {
        // After the base finish logic, uses no enter animation and slides this screen out to the
        // right, mirroring the open methods' slide-in.
        super.onFinish();
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }
}
