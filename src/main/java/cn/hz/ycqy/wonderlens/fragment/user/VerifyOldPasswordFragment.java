/*
 * Asks for the current password and checks it with the server before a new one can be set. Text
 * changes run the length check that sets the button state. A click sets style 2 and posts the MD5
 * digest of the input, plus device info, to the check-password endpoint. On success the returned
 * RequireCodeResult key is bundled under "key" and the keyboard is hidden. One second later
 * SetNewPasswordFragment replaces this screen with that bundle. On error the server's message is
 * shown on the input.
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
import cn.hz.ycqy.wonderlens.bean.RequireCodeResult;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.util.SignUtil;
import cn.hz.ycqy.wonderlens.util.ViewUtils;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;
import cn.hz.ycqy.wonderlens.widget.EditView;
import cn.hz.ycqy.wonderlens.widget.InputView;

import com.trello.rxlifecycle.android.FragmentEvent;

public class VerifyOldPasswordFragment extends BaseFragment implements View.OnClickListener, InputView.TextChangeCallback {
    public static String TAG = "账号原密码";


    ButtonLayout nextButton;
    EditView passwordInput;

    /**
     * Needs rootView from createView. The button starts at style 0 with its label set, and
     * isInputValid sets the label again each time the input passes.
     */
    private void initViews() {
        nextButton = (ButtonLayout) rootView.findViewById(R.id.go);
        passwordInput = (EditView) rootView.findViewById(R.id.input);
        passwordInput.setHintWithOutState("为了您的账号安全，请先输入原密码");
        passwordInput.setInputLength(18);
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordInput.setTextChangeCallBack(this);

        nextButton.setClickAction(this).setContentText("下一步").setStyle(0);
    }

    /**
     * The bundle must carry "key", because SetNewPasswordFragment reads it back and sends it with
     * the reset request.
     */
    private void openSetPassword(Bundle args) {
        ((BaseFragmentActivity) getActivity()).replaceFragment(SetNewPasswordFragment.class, args);
    }

    private void checkPassword() {

        // Only the MD5 hex digest of the typed text is sent, hashed the same way
        // SetNewPasswordFragment hashes the new password.
        RequestBody body = new RequestBodyBuilder()
                .put("currentPassword", SignUtil.md5Hex(passwordInput.getText()))
                .put("deviceInfo", DeviceInfo.getInstance().getJsonObject())
                .toBody();

        // Binding to STOP drops a reply that comes back after the user leaves. The subscriber is
        // raw-typed, so _onNext receives an Object and casts it to RequireCodeResult; a payload of
        // any other type would throw ClassCastException there.
        serviceProvider.create(UserApi.class).checkPwd(body)
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .compose(LogoUploader.<RequireCodeResult>scheduledResult())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onError(int code, String message) {
                        super._onError(code, message);
                        // The server message is shown on the input, and the button goes back from
                        // style 2 to style 1 so the user can try again.
                        passwordInput.setError(message);
                        nextButton.setStyle(1);
                    }

                    @Override
                    public void _onNext(Object response) {
                        RequireCodeResult resp = (RequireCodeResult) response;
                        nextButton.setStyle(1);
                        onPasswordVerified(resp);
                    }
                });
    }

    /**
     * Uses the same rule as SetNewPasswordFragment. With hasPasswd 1, lengths 6 to 18 pass; for
     * example, 4 characters give style 0 and false. With any other value, everything passes.
     * Unlike there, the failing branch also reattaches the click action.
     */
    private boolean isInputValid() {

        String input = passwordInput.getText();

        // length limits only apply once the account already has a password
        if (CustomApplication.getInstance().hasPasswd == 1
                && ((input.length() < 6) || (input.length() > 18))) {
            nextButton.setClickAction(this).setStyle(0);
            return false;
        }

        nextButton.setClickAction(this).setContentText("下一步").setStyle(1);

        return true;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent) {
        rootView = inflater.inflate(R.layout.activity_edit_name, parent, false);
        initViews();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static VerifyOldPasswordFragment newInstance(Bundle args) {
        VerifyOldPasswordFragment fragment = new VerifyOldPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * result.key goes into a final bundle so the delayed runnable can capture it. A null key is
     * stored as null, and SetNewPasswordFragment then falls back to an empty key.
     */
    public void onPasswordVerified(RequireCodeResult result) {

        final Bundle args = new Bundle();
        args.putString("key", result.key);

        ViewUtils.hideKeyboard(passwordInput);
        // give the keyboard time to close before switching fragments, unless the user left meanwhile
        passwordInput.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) openSetPassword(args);
            }
        }, 1000);
    }

    @Override
    public boolean onTextChange(String text) {
        return isInputValid();
    }

    @Override
    public void onClick(View v) {
        // Style 2 stays on until one of the subscriber callbacks resets it.
        nextButton.setStyle(2);
        checkPassword();
    }
}
