/*
 * Collects a new password and submits it to the reset-password endpoint, along with a key from the
 * fragment arguments and the device info. Each text change runs the length check, which sets the
 * button's style and click action. A click sets style 2 and sends the request. On success the
 * application is marked as having a password and an event is posted on the event bus. The keyboard
 * is then hidden, and one second later ProfileSettingFragment replaces this screen.
 * VerifyOldPasswordFragment opens this fragment with the key it got back from checking the old
 * password.
 */
package cn.hz.ycqy.wonderlens.fragment.user;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import okhttp3.RequestBody;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.api.UserApi;
import cn.hz.ycqy.wonderlens.bean.DeviceInfo;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.util.SignUtil;
import cn.hz.ycqy.wonderlens.util.ViewUtils;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;
import cn.hz.ycqy.wonderlens.widget.EditView;
import cn.hz.ycqy.wonderlens.widget.InputView;

import com.trello.rxlifecycle.android.FragmentEvent;

public class SetNewPasswordFragment extends BaseFragment implements View.OnClickListener, InputView.TextChangeCallback {
    public static String TAG = "设置新密码";

    ButtonLayout nextButton;
    EditView passwordInput;

    /**
     * Looks both widgets up in rootView, so it must run after createView has inflated the layout.
     * The button starts at style 0 until the first text change re-evaluates it.
     */
    private void initViews() {
        nextButton = (ButtonLayout) rootView.findViewById(R.id.go);
        passwordInput = (EditView) rootView.findViewById(R.id.input);
        passwordInput.setHintWithOutState("设置您的8-16位新密码");
        passwordInput.setInputLength(18);
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordInput.setTextChangeCallBack(this);

        nextButton.setClickAction(this).setContentText("确认").setStyle(0);
    }

    private void resetPassword() {
        // getArguments() is null when the fragment was built without a bundle, and getString
        // returns null when the bundle has no "key". In both cases the key falls back to an empty
        // string, so the request never carries a null key.
        String key = getArguments() == null ? "" : getArguments().getString("key");
        if (key == null) {
            key = "";
        }
        // The password is sent only as the MD5 hex digest of the typed text. This is the same
        // hashing VerifyOldPasswordFragment applies to the current password.
        RequestBody body = new RequestBodyBuilder()
                .put("key", key)
                .put("updatePassword", SignUtil.md5Hex(passwordInput.getText()))
                .put("deviceInfo", DeviceInfo.getInstance().getJsonObject()).toBody();

        // The subscription is dropped at the fragment's STOP event, so a reply that arrives after
        // the user leaves reaches neither callback. Both callbacks move the button from the
        // in-flight style 2 back to style 1.
        serviceProvider.create(UserApi.class).resetPwd(body)
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .compose(LogoUploader.<Object>scheduledResult())
                .subscribe(new ResultSubscriber<Object>() {
                    @Override
                    public void _onError(int code, String message) {
                        super._onError(code, message);
                        nextButton.setStyle(1);
                    }

                    @Override
                    public void _onNext(Object resp) {
                        nextButton.setStyle(1);
                        onPasswordUpdated();
                    }
                });
    }

    /**
     * Returns whether the input is acceptable and updates the button to match. Example with
     * hasPasswd 1: 5 characters give style 0 and false, 6 or 18 give style 1 and true, and 19
     * gives style 0 again. With any other hasPasswd value, even empty text is accepted.
     */
    private boolean isInputValid() {

        String input = passwordInput.getText();

        // length limits only apply once the account already has a password
        if (CustomApplication.getInstance().hasPasswd == 1
                && ((input.length() < 6) || (input.length() > 18))) {
            nextButton.setStyle(0);
            return false;
        }

        nextButton.setClickAction(this).setStyle(1);

        return true;
    }

    public static SetNewPasswordFragment newInstance(Bundle args) {
        SetNewPasswordFragment fragment = new SetNewPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent) {
        // Uses the same activity_edit_name layout as VerifyOldPasswordFragment; both read the
        // widgets with ids go and input.
        rootView = inflater.inflate(R.layout.activity_edit_name, parent, false);
        initViews();

    }

    /**
     * Runs only after a successful reset. Setting hasPasswd to 1 makes the length check apply from
     * then on, both here and in VerifyOldPasswordFragment.
     */
    public void onPasswordUpdated() {
        CustomApplication.getInstance().hasPasswd = 1;
        eventBus.post("密码变更完成");
        ViewUtils.hideKeyboard(passwordInput);
        // give the keyboard time to close before switching fragments, unless the user left meanwhile
        passwordInput.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) navigateToLogin();
            }
        }, 1000);

    }

    /**
     * Casts the host to BaseFragmentActivity, so this fragment must live in one. The caller's null
     * check covers a fragment that was detached during the one-second delay.
     */
    final void navigateToLogin() {
        ((BaseFragmentActivity) getActivity())
                .replaceFragment(ProfileSettingFragment.class, null);
    }

    @Override
    public boolean onTextChange(String text) {
        return isInputValid();
    }

    @Override
    public void onClick(View v) {
        nextButton.setStyle(2);
        resetPassword();
    }
}
