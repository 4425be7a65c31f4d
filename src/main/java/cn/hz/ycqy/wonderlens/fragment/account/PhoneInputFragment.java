/*
 * Takes a phone number, shown after a +86 prefix, and requests a verification code for one of
 * three flows chosen by the "action" argument, then opens VerifyCodeFragment. onCreate reads
 * action and fromOrder. createView inflates the layout and binds the input and the send button,
 * and each text change checks the number again and restyles the button. A click runs
 * dispatchAction, which sends the find-password, bind-phone or register request, and every request
 * is cut off when the fragment stops. Each success path stores requireCodeResult and calls
 * navigateToVerify, which packs phone, key, remaining time, action and fromOrder into the next
 * screen's arguments.
 */
package cn.hz.ycqy.wonderlens.fragment.account;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import okhttp3.RequestBody;

import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.api.AccountApi;
import cn.hz.ycqy.wonderlens.api.UserApi;
import cn.hz.ycqy.wonderlens.bean.DeviceInfo;
import cn.hz.ycqy.wonderlens.bean.RequireCodeResult;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.util.ViewUtils;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;
import cn.hz.ycqy.wonderlens.widget.InputView;

import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle.android.FragmentEvent;

//@action:
// 1：找回密码
// 3: 绑定手机号
// 其他：注册用户
public class PhoneInputFragment extends BaseFragment
        implements View.OnClickListener,InputView.TextChangeCallback{

    public static String TAG = "填写手机号";

    InputView phoneInput;
    ButtonLayout getCodeButton;
    int action;
    boolean fromOrder;
    /**
     * Set when a request succeeds; navigateToVerify reads its key and timeRemain, so it must be
     * non-null before that call.
     */
    RequireCodeResult requireCodeResult;

    private void initViews() {
        phoneInput = (InputView) rootView.findViewById(R.id.phoneInput);
        phoneInput.setTextChangeCallBack(this);
        phoneInput.setTip(getResources().getString(R.string.tip_phone));
        phoneInput.setInputLength(11);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setPreText("+86");
        // initViews gives the button no click action; validatePhone and the request callbacks are
        // where this fragment is attached as its handler.
        getCodeButton = (ButtonLayout) rootView.findViewById(R.id.go);
        getCodeButton.setContentText(R.string.get_code)
            .setStyle(0);
        ViewUtils.showKeyboardDelayed(phoneInput.getEditText(),500L);
    }

    /**
     * Accepts a number whose trimmed length is 11 and that starts with "1". For example,
     * "12345678901" gives style 1 and true, while a 10-character input gives style 0 and false.
     * Both branches attach the click action.
     */
    private boolean validatePhone(){
        boolean result = true;
        LogUtil.logError("onTextChange");
        String phone = phoneInput.getText();
        if (phone.trim().length() == 11 && phone.startsWith("1")){
            getCodeButton.setClickAction(this)
                .setStyle(1);
        }else {
            getCodeButton.setClickAction(this)
                .setStyle(0);
            result = false;
        }
        return result;
    }


    /**
     * Register flow: sends the number with device info to AccountApi.register and leaves both
     * outcomes to PhoneCodeCallback.
     */
    private void sendRegisterCode(){
        TCAgent.onEvent(context,"direct_phone");

        RequestBody requestBody = new RequestBodyBuilder()
                .put("mobileNumber", phoneInput.getText())
                .put("deviceInfo", DeviceInfo.getInstance().getJsonObject())
                .toBody();
        serviceProvider.create(AccountApi.class)
                .register(requestBody)
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .compose(LogoUploader.<RequireCodeResult>scheduledResult())
                .subscribe(new PhoneCodeCallback(this));
    }

    /**
     * Bind-phone flow: sends only the number to UserApi.checkPhone, after logging an analytics
     * event when the screen was opened from an order.
     */
    private void checkPhoneAndRequest(){
        if (fromOrder) {
            TCAgent.onEvent(context, "order_ac_identify");
        }

        RequestBody requestBody = new RequestBodyBuilder()
                .put("mobileNumber", phoneInput.getText())
                .toBody();
        serviceProvider.create(UserApi.class)
                .checkPhone(requestBody)
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .compose(LogoUploader.<RequireCodeResult>scheduledResult())
                .subscribe(new ResultSubscriber<RequireCodeResult>() {
                    @Override
                    public void _onError(int code, String msg) {
                        // The base error handler runs first, then the message appears under the
                        // input.
                        super._onError(code, msg);
                        phoneInput.setError(msg);
                        getCodeButton.setClickAction(PhoneInputFragment.this).setStyle(1);
                    }

                    @Override
                    public void _onNext(RequireCodeResult requireCodeResult) {
                        handleResult(requireCodeResult);
                    }

                    public void handleResult(RequireCodeResult result){
                        requireCodeResult = result;
                        getCodeButton.setClickAction(PhoneInputFragment.this).setStyle(1);
                        navigateToVerify();
                    }
                });
    }

    /**
     * Find-password flow: the same body as registration, sent through AccountApi.findPwd; its
     * error handler skips the base handler and only shows the message.
     */
    private void sendFindPwdCode(){
        RequestBody requestBody = new RequestBodyBuilder()
                .put("mobileNumber", phoneInput.getText())
                .put("deviceInfo", DeviceInfo.getInstance().getJsonObject())
                .toBody();
        serviceProvider.create(AccountApi.class)
                .findPwd(requestBody)
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .compose(LogoUploader.<RequireCodeResult>scheduledResult())
                .subscribe(new ResultSubscriber<RequireCodeResult>() {

                    @Override
                    public void _onError(int code, String msg) {
                        phoneInput.setError(msg);
                        getCodeButton.setClickAction(PhoneInputFragment.this).setStyle(1);
                    }

                    @Override
                    public void _onNext(RequireCodeResult requireCodeResult) {
                        handleResult(requireCodeResult);
                    }

                    public void handleResult(RequireCodeResult result){
                        requireCodeResult = result;
                        navigateToVerify();
                        getCodeButton.setClickAction(PhoneInputFragment.this).setStyle(1);
                    }
                });
    }

    public static PhoneInputFragment newInstance(Bundle args){
        PhoneInputFragment phoneInputFragment = new PhoneInputFragment();
        phoneInputFragment.setArguments(args);
        return phoneInputFragment;
    }

    public int getAction(){
        return action;
    }

    @Override
    public void createView(LayoutInflater inflater,ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_phone,container,false);
        initViews();
    }

    @Override
    public boolean onTextChange(String text) {
        // Returns validatePhone's verdict to the InputView.
        return  validatePhone();
    }

    public void navigateToVerify(){
        Bundle args = new Bundle();
        args.putString("phone",phoneInput.getText());
        args.putString("key",requireCodeResult.key);
        args.putInt("timeRemain",requireCodeResult.timeRemain);
        args.putInt("action",action);
        args.putBoolean("fromOrder",fromOrder);

        BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();
        // Find-password (action 1) opens the verify screen with no back title; the other flows get
        // the check-phone title.
        String backTitle = action == 1?null:getString(R.string.check_phone);

        baseFragmentActivity.replaceFragment(VerifyCodeFragment.class,args,
                backTitle);
    }

    public void dispatchAction(){
        // Any action other than 1 or 3 goes to registration, including 0 when no arguments were
        // given.
        switch (action){
            //找回密码
            case 1:
                sendFindPwdCode();
                break;
            //绑定手机号
            case 3:
                checkPhoneAndRequest();
                break;
            //注册
            default:
                sendRegisterCode();
        }
    }

    @Override
    public void onClick(View v) {
        dispatchAction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, action stays 0 and fromOrder stays false.
        if (getArguments() != null) {
            action = getArguments().getInt("action");
            fromOrder = getArguments().getBoolean("fromOrder");
        }
    }
}
