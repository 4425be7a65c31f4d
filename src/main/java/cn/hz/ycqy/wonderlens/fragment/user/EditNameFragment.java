/*
 * Nickname editor: every edit runs checkNickname, which enables or disables the save button. A
 * click sets the button to style 2 and posts the name through UserApi. On success the keyboard is
 * hidden, and a second later the name is written into the current user and the screen moves to
 * ProfileSettingFragment; on error the button returns to style 1.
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
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.util.ViewUtils;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;
import cn.hz.ycqy.wonderlens.widget.EditView;
import cn.hz.ycqy.wonderlens.widget.InputView;

import com.trello.rxlifecycle.android.FragmentEvent;

public class EditNameFragment extends BaseFragment implements View.OnClickListener, InputView.TextChangeCallback {

    public static String TAG = "修改昵称";

    ButtonLayout saveButton;
    EditView nicknameInput;

    private void initViews() {
        saveButton = (ButtonLayout) rootView.findViewById(R.id.go);
        nicknameInput = (EditView) rootView.findViewById(R.id.input);
        nicknameInput.setHintWithOutState("设置一个你在Wonder世界中的名字");
        // 15 matches the trimmed-length limit in checkNickname.
        nicknameInput.setInputLength(15);
        nicknameInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        nicknameInput.setTextChangeCallBack(this);
        saveButton.setClickAction(this)
                .setContentText("保存")
                .setStyle(0);
    }


    private void saveNickname() {
        RequestBody requestBody = new RequestBodyBuilder()
                .put("nickname", nicknameInput.getText())
                .toBody();
        serviceProvider.create(UserApi.class)
                .resetName(requestBody)
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber<Object>() {
                    @Override
                    public void _onError(int code, String msg) {
                        super._onError(code, msg);
                        // Back to style 1 so the user can retry.
                        saveButton.setStyle(1);
                    }

                    @Override
                    public void _onNext(Object data) {
                        saveButton.setStyle(1);
                        // scheduleSave runs only when the server reports success; the local user
                        // object is not touched before then.
                        scheduleSave();
                    }
                });

    }

    private boolean checkNickname() {
        String nickname = nicknameInput.getText();
        // Checks the trimmed text, so input made only of spaces counts as empty, and "  ab  "
        // passes as 2 characters. Style 0 marks an invalid name and style 1 a valid one; the click
        // action stays attached in both cases.
        if (nickname.trim().isEmpty()) {
            saveButton.setClickAction(this).setStyle(0);
            return false;
        }
        if (nickname.trim().length() > 15) {
            saveButton.setClickAction(this).setStyle(0);
            return false;
        }
        if (nickname.trim().length() < 1) {
            saveButton.setClickAction(this).setStyle(0);
            return false;
        }
        saveButton.setClickAction(this).setStyle(1);
        return true;
    }

    final void applyNickname() {
        // Reads the input again at this moment, so the stored name is the untrimmed text present
        // when the delay ends.
        CustomApplication.getCurrentUser().nickname = nicknameInput.getText();
        // The user may have left the screen during the wait; the name is kept all the same.
        if (getActivity() != null) ((BaseFragmentActivity) getActivity()).replaceFragment(ProfileSettingFragment.class, null);
    }

    public static EditNameFragment newInstance(Bundle args) {
        EditNameFragment fragment = new EditNameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.activity_edit_name, container, false);
        initViews();
    }

    @Override
    public boolean onTextChange(String text) {
        return checkNickname();
    }

    @Override
    public void onClick(View view) {
        // Style 2 is shown while the request is in flight, until a callback sets it back to 1.
        saveButton.setStyle(2);
        saveNickname();
    }

    public void scheduleSave() {
        ViewUtils.hideKeyboard(nicknameInput);
        // Posts on the input view's Handler, so applyNickname runs on the UI thread about 1000 ms
        // later.
        nicknameInput.getHandler().postDelayed(() -> applyNickname(), 1000L);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
