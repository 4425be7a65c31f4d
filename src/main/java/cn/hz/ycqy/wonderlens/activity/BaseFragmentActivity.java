/*
 * Base activity that keeps a tag-based fragment back stack, one reusable dialog, and the EventBus
 * and RxJava lifetimes for its subclasses. onCreate sets up the fragment manager, Retrofit,
 * EventBus and the subscription set. It also registers a back-stack listener, so currentFragment
 * follows the top back-stack entry after replaceFragment adds or pops one. EventBus registration
 * is tied to onResume/onPause, so the re-login dialog and String toast subscribers fire only while
 * the activity is in the foreground. Subclasses must override getFragmentContainer before
 * replaceFragment can add anything.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.hz.ycqy.wonderlens.ActivityStack;
import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.NetworkClient;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.model.ReLoginEvent;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.ViewUtils;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

import com.jaeger.library.StatusBarUtil;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Retrofit;
import rx.subscriptions.CompositeSubscription;

public class BaseFragmentActivity extends RxAppCompatActivity {
    //contract of jump
    public static final String KEY_FROM = "from";
    public static final String KEY_TO = "to";

    public static final int TO_LENS = 1001;
    public static final int TO_PAGE = 1002;

    public static final int FROM_DEFAULT = 0;
    public static final int FROM_LENS = 3;
    public static final int FROM_PAGE = 4;
    public static final int FROM_MAIN = 5;
    public static final int FROM_RECENT = 6;
    public static final int FROM_MESSAGE = 7;

    public static final int REQUEST_CODE_MAIN = 1001;
    public static final int RESULT_CODE_PROFILE = 2001;

    /**
     * Collects subscriptions owned by this activity; onDestroy unsubscribes them all at once.
     */
    protected CompositeSubscription compositeSubscription;
    /**
     * Fragment named by the top back-stack entry, or null when the stack is empty; only
     * resetCurrentFragment reassigns it.
     */
    protected Fragment currentFragment;
    protected FragmentManager fragmentManager;
    public Retrofit retrofit;
    protected Context context;
    public EventBus eventBus;
    /**
     * One dialog shared by every showDialog call; it is created lazily and reused, so new content
     * replaces the old.
     */
    Dialog dialog;

    public void dismissDialog() {
        // The null and isShowing checks let this run before any dialog was created or after it was
        // already dismissed.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public ViewGroup getContentView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    /**
     * Returns 0 here, which replaceFragment treats as having no container; subclasses that host
     * fragments must return their container view id.
     */
    public int getFragmentContainer() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        // Popping the last entry would leave the container empty, so with one entry the activity
        // ends through onFinish instead; with two or more, the default pop shows the previous
        // fragment.
        if (fragmentManager.getBackStackEntryCount() == 1) {
            onFinish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        compositeSubscription = new CompositeSubscription();
        context = this;
        fragmentManager = getSupportFragmentManager();
        // The listener runs when a queued transaction executes, not when replaceFragment returns,
        // so currentFragment is updated only after the commit runs.
        fragmentManager.addOnBackStackChangedListener(() -> resetCurrentFragment());
        retrofit = NetworkClient.getRetrofit(this);
        eventBus = EventBus.getDefault();
        ActivityStack.addActivity(this);
    }

    public void onCurrentFragmentChanged(String tag) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No dialog window or Rx callback is left running after the activity is gone.
        ActivityStack.removeActivity(this);
        dismissDialog();
        compositeSubscription.unsubscribe();
    }

    public void onFinish() {
        finish();
    }

    /**
     * The name the game and collection screens use for bindToLifecycle.
     */
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindLifecycle() {
        return bindToLifecycle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with register in onResume; keeping the pair balanced matters because EventBus
        // rejects registering the same subscriber twice.
        eventBus.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        eventBus.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Raised in onStart and lowered in onStop, so the shared counter equals the number of
        // started activities of this type.
        ActivityStack.activeCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityStack.activeCount--;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reLogin(ReLoginEvent object) {
        // Clears the stored session to an empty string before asking the user to log in again.
        CustomApplication.setSession("");
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_offline, null);
        ButtonLayout buttonLayout = ((ButtonLayout) contentView.findViewById(R.id.shadowButton));
        buttonLayout.setStyle(1).setContentText("重新登录");
        buttonLayout.setOnClickListener(this::onReLoginClick);
        // Shown 230 dp wide; the button dismisses the dialog and calls MainActivity.openLogin
        // through onReLoginClick.
        showDialog(contentView, 230);
    }

    void onReLoginClick(View view) {
        dismissDialog();
        MainActivity.openLogin(this);
    }

    /**
     * Uses the class's TAG field as the tag and right-to-left slides, reversed when the entry is
     * popped.
     */
    public String replaceFragment(Class<? extends Fragment> clazz, Bundle args) {
        return replaceFragment(clazz, args, null,
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_left,
                R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
    }

    public String replaceFragment(Class<? extends Fragment> clazz, Bundle args, String tag) {
        return replaceFragment(clazz, args, tag,
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_left,
                R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
    }

    public String replaceFragment(Class<? extends Fragment> clazz, Bundle args, String tag,
                                  int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
        String currentTag = null;
        if (getFragmentContainer() == 0) {
            // With no container id, nothing is added and null is returned. The string goes to
            // EventBus, where the toast subscriber of any resumed activity shows it.
            eventBus.post("please override getFragmentContainer method");
        } else {
            try {
                if (TextUtils.isEmpty(tag)) {
                    // Reads the public static TAG field by reflection; a class without one throws,
                    // and the catch below rethrows that as a RuntimeException.
                    currentTag = (String) clazz.getField("TAG").get(null);
                } else {
                    currentTag = tag;
                }
                // The same string serves as fragment tag and back-stack name, which lets
                // resetCurrentFragment find the fragment from the top entry's name.
                Fragment targetFragment = fragmentManager.findFragmentByTag(currentTag);
                LogUtil.logError("tag=" + currentTag + ",targetFragment=" + targetFragment);
                if (targetFragment == null) {
                    // Calls the class's static newInstance(Bundle) by reflection; the result must
                    // be a BaseFragment or the cast fails into the catch.
                    BaseFragment instance = (BaseFragment) clazz.getMethod("newInstance", Bundle.class).invoke(null, args);
                    if (currentFragment == null) {
                        // commitAllowingStateLoss lets the transaction run even after
                        // onSaveInstanceState, at the cost of the change being lost if the
                        // activity is restored.
                        fragmentManager.beginTransaction()
                                .setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
                                .add(getFragmentContainer(), instance, currentTag).addToBackStack(currentTag).commitAllowingStateLoss();
                    } else {
                        // The current fragment is hidden rather than removed, so its view and
                        // state stay alive and it reappears when this entry is popped.
                        fragmentManager.beginTransaction()
                                .setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
                                .hide(currentFragment).add(getFragmentContainer(), instance, currentTag)
                                .addToBackStack(currentTag).commitAllowingStateLoss();
                    }
                } else {
                    // Flag 0 pops every entry above the one named currentTag and keeps that entry:
                    // a stack A,B,C with tag A leaves only A, and no new instance is created.
                    fragmentManager.popBackStack(currentTag, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        return currentTag;
    }

    public void resetCurrentFragment() {
        if (fragmentManager.getBackStackEntryCount() == 0) {
            currentFragment = null;
        } else {
            // Example: after stack A,B pops back to A, the top name is A, so currentFragment
            // becomes the fragment tagged A and onCurrentFragmentChanged("A") runs; an empty stack
            // sets null and skips the callback.
            String currentTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
            currentFragment = getSupportFragmentManager().findFragmentByTag(currentTag);
            onCurrentFragmentChanged(currentTag);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The status bar colour is applied after every layout is set; subclasses change it by
        // overriding setStatusBar.
        setStatusBar();
    }

    protected void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
    }

    public Dialog showDialog(View contentView, int dpWidth) {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.custom_dialog_with_dim);
        }
        // Content is set on the window on every call, so the reused dialog shows only the latest
        // view.
        dialog.getWindow().setContentView(contentView);
        dialog.show();
        // A dpWidth of 0 means wrap content; any other value, such as 230 from reLogin, is
        // converted from dp with ViewUtils.dp2px.
        dialog.getWindow().setLayout(dpWidth == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewUtils.dp2px(context, dpWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toast(String message) {
        // Any String posted to the default EventBus while this activity is resumed is shown as a
        // long toast, including the message from replaceFragment.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
