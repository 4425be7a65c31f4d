/*
 * Lets the user choose how many of one ticket to buy, shows the total, lets them spend points, and
 * runs payment. createView reads the Serializable "ticket" argument, binds the views, shows the
 * ticket and phone, and loads pay info. Each quantity change loads pay info again, and its
 * response sets payInfo and recomputes the total through onCheckedChanged. Paying needs a bound
 * phone number: submitOrder creates the order, PayTask runs inside that stream, and showPayResult
 * shows a toast and opens TicketDetailFragment for status "9000" or "8000". The phone row opens
 * PhoneInputFragment in bind mode, and onHiddenChanged refreshes the row when this screen shows
 * again.
 */
package cn.hz.ycqy.wonderlens.fragment.order;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.RequestBody;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.api.OrdertApi;
import cn.hz.ycqy.wonderlens.bean.CreateOrderResult;
import cn.hz.ycqy.wonderlens.bean.PayInfo;
import cn.hz.ycqy.wonderlens.bean.PayResult;
import cn.hz.ycqy.wonderlens.bean.Ticket;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.fragment.account.PhoneInputFragment;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

import com.alipay.sdk.app.PayTask;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

public class OrderConfirmFragment extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static String TAG = "确认订单";
    Ticket ticket;
    PayInfo payInfo;
    /**
     * Set by requestPayment; navigateToDetail reads its orderNo.
     */
    CreateOrderResult orderResult;

    TextView nameView;
    TextView priceView;
    TextView countView;
    TextView phoneView;
    TextView totalView;
    TextView bonusView;
    SwitchCompat bonusSwitch;
    ImageView addButton;
    ImageView minusButton;
    View bonusContainer;
    ButtonLayout payButton;


    /**
     * Runs inside the create-order stream through PayResultMapper, so it runs on the io scheduler
     * and not the main thread. PayTask.pay returns its result string to this call directly. When
     * status is 1, no payment is started and a PayResult built with no arguments is returned.
     */
    PayResult requestPayment(CreateOrderResult result) {
        this.orderResult = result;
        PayResult payResult;
        if (this.orderResult.status == 1){
            payResult = new PayResult();
        }else {
            PayTask task = new PayTask(getActivity());
            String res = task.pay(orderResult.orderString, false);
            LogUtil.logError("payResult:" + res);
            payResult = new PayResult(res);
        }
        return payResult;
    }

    private void showPayInfo(PayInfo info){
        this.payInfo = info;
        // The total follows the switch, as onCheckedChanged shows it.
        onCheckedChanged(bonusSwitch, bonusSwitch.isChecked());
        if (!TextUtils.isEmpty(this.payInfo.tips)){
            bonusContainer.setVisibility(View.VISIBLE);
            bonusView.setText(this.payInfo.tips);
        }else {
            bonusContainer.setVisibility(View.GONE);
        }
    }

    private void showPayResult(PayResult payResult){
        payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            Toast.makeText(getActivity(),
                    "支付成功", Toast.LENGTH_SHORT).show();
            navigateToDetail();

        } else if (TextUtils.equals(resultStatus, "8000")){
            Toast.makeText(getActivity(),
                    "支付结果确认中", Toast.LENGTH_SHORT).show();
            navigateToDetail();
        } else {
            Toast.makeText(getActivity(),
                    "支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call sends a new request with the current count, so payInfo ends up as whichever
     * response arrives last.
     */
    private void loadPayInfo(){
        int count = getCount();
        serviceProvider.create(OrdertApi.class)
                .payInfo(ticket.id, count)
                .compose(LogoUploader.<PayInfo>scheduledResult())
                .subscribe(new ResultSubscriber<PayInfo>() {
                    @Override
                    public void _onNext(PayInfo payInfo) {
                        handleResult(payInfo);
                    }

                    public void handleResult(PayInfo info){
                        showPayInfo(info);
                    }
                });
    }

    private int getCount(){
        // The quantity is kept only in countView's text. That text must stay a decimal integer, or
        // Integer.valueOf throws NumberFormatException.
        return Integer.valueOf(countView.getText().toString());
    }

    private void showTicketInfo(){
        nameView.setText(ticket.name);
        priceView.setText(ticket.price + "");
        // An empty number shows a "bind now" prompt in the primary color; onClick uses the same
        // empty check to decide whether to open phone binding.
        if (TextUtils.isEmpty(CustomApplication.getCurrentUser().mobileNumber)) {
            phoneView.setText("立即绑定");
            phoneView.setTextColor(getResources().getColor(R.color.primary));
        } else {
            phoneView.setText(CustomApplication.getCurrentUser().mobileNumber);
            phoneView.setTextColor(getResources().getColor(R.color.text_black));
        }
    }

    private void navigateToDetail(){
        Bundle args = new Bundle();
        args.putString("orderNo",orderResult.orderNo);
        args.putString("name",ticket.name);
        ((BaseFragmentActivity)context).replaceFragment(TicketDetailFragment.class,args);
    }

    private void submitOrder(){
        if (TextUtils.isEmpty(CustomApplication.getCurrentUser().mobileNumber)){
            // Posts the message and returns before the analytics event and the button style
            // change.
            eventBus.post("请先绑定手机");
            return;
        }

        Map<String, String> props = new HashMap<>(1);
        props.put("name", ticket.name);
        TCAgent.onEvent(context, "order_pay", null, props);

        // Style 2 stays set while the order and payment run; both the error and result handlers
        // set it back to 1.
        payButton.setStyle(2);

        // Points are requested only when pay info has loaded with non-empty tips, the same
        // condition that shows the bonus row. For example, a null payInfo gives false even with
        // the switch on.
        boolean usePoints = (payInfo == null || TextUtils.isEmpty(payInfo.tips)) ? false : bonusSwitch.isChecked();

        RequestBody requestBody = new RequestBodyBuilder()
                .put("ticketId", ticket.id)
                .put("num", getCount())
                .put("usePoints", usePoints)
                .toBody();

        // map runs requestPayment before observeOn, so the payment call happens on the io thread
        // and only the PayResult reaches the main thread.
        serviceProvider.create(OrdertApi.class)
                .create(requestBody)
                .compose(LogoUploader.<CreateOrderResult>result())
                .map(PayResultMapper.create(this))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new ResultSubscriber<PayResult>() {
                    @Override
                    public void _onError(int code, String msg) {
                        super._onError(code, msg);
                        eventBus.post(msg);
                        payButton.setStyle(1);
                    }

                    @Override
                    public void _onNext(PayResult payResult) {
                        handleResult(payResult);
                    }

                    public void handleResult(PayResult result){
                        showPayResult(result);
                        payButton.setStyle(1);
                    }
                });
    }

    private void decreaseCount(){
        int count = getCount();
        // A count of 1 is left unchanged; 3 becomes 2 and loads pay info again.
        if (count != 1){
            count --;
            countView.setText(count+"");
            loadPayInfo();
        }
    }

    private void increaseCount(){
        int count = getCount();
        // Tests equality with maxNum: with maxNum 5, a count of 4 rises to 5 and reloads, and at 5
        // a message is posted instead.
        if (count == ticket.maxNum){
            eventBus.post("已达到最大可购买数量");
        }else {
            count ++;
            countView.setText(count+"");
            loadPayInfo();
        }
    }

    public static OrderConfirmFragment newInstance(Bundle args){
        OrderConfirmFragment orderConfirmFragment = new OrderConfirmFragment();
        orderConfirmFragment.setArguments(args);
        return orderConfirmFragment;
    }

    void bindViews() {
        bonusView = (TextView) rootView.findViewById(R.id.bonusView);
        nameView = (TextView) rootView.findViewById(R.id.nameView);
        priceView = (TextView) rootView.findViewById(R.id.priceView);
        countView = (TextView) rootView.findViewById(R.id.cntView);
        phoneView = (TextView) rootView.findViewById(R.id.phoneView);
        payButton = (ButtonLayout) rootView.findViewById(R.id.pay);
        totalView = (TextView) rootView.findViewById(R.id.total);
        bonusSwitch = (SwitchCompat) rootView.findViewById(R.id.bonusSwitch);
        addButton = (ImageView) rootView.findViewById(R.id.add);
        minusButton = (ImageView) rootView.findViewById(R.id.down);
        bonusContainer = rootView.findViewById(R.id.bonusContainer);

        addButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        bonusSwitch.setOnCheckedChangeListener(this);

        payButton.setContentText("支付")
                .setStyle(1).setClickAction(this);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_buy, container, false);
        // Must be read before showTicketInfo and loadPayInfo, which use ticket's name, price and
        // id.
        ticket = (Ticket) getArguments().getSerializable("ticket");
        bindViews();

        showTicketInfo();
        loadPayInfo();
    }

    /**
     * Shown again after binding a phone: the phone row shows the number.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showTicketInfo();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        LogUtil.logError("onCheckedChanged:"+b);
        // Before the first pay-info response arrives, toggling the switch leaves the total text as
        // it is.
        if (payInfo == null) {
            return;
        }
        // Switch off shows payInfo.amount; switch on shows payInfo.payable.
        if (!b){
            totalView.setText(payInfo.amount+"");
        }else {
            totalView.setText(payInfo.payable+"");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addButton){
            increaseCount();
        } else if (v == minusButton){
            decreaseCount();
        }else if (v == payButton){
            submitOrder();
        } else if (v == phoneView) {
            // Only a user with no number is sent to PhoneInputFragment; action 3 selects its
            // bind-phone request, and fromOrder makes it log its order event.
            if (TextUtils.isEmpty(CustomApplication.getCurrentUser().mobileNumber)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromOrder", true);
                bundle.putInt("action", 3);
                ((BaseFragmentActivity) context).replaceFragment(PhoneInputFragment.class, bundle);

                TCAgent.onEvent(context, "order_tie_phone");
            }
        }
    }
}
