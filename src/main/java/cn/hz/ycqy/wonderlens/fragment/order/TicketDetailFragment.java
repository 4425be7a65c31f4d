/*
 * Shows one ticket order, looked up by the "orderNo" argument. onCreate reads orderNo and the
 * ticket name from the arguments. createView binds the three text views and requests the order
 * detail. The response fills in the name, the code and whether the ticket has been used.
 */
package cn.hz.ycqy.wonderlens.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.api.OrdertApi;
import cn.hz.ycqy.wonderlens.bean.TicketOrder;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;

public class TicketDetailFragment extends BaseFragment{
    public static String TAG = "订单详情";

    String orderNo;
    String ticketName;
    TextView nameView;
    TextView statusView;
    TextView codeView;

    /**
     * Needs the views from bindViews, so it works only after createView has run.
     */
    private void showOrder(TicketOrder order){
        nameView.setText(order.ticketName);
        // The name from the arguments replaces the server's ticketName set on the line above, so
        // the screen shows the argument's value.
        nameView.setText(ticketName);
        codeView.setText(order.code);
        // isValid 1 shows "unused"; any other value shows "used" followed by the check time in
        // parentheses.
        if (order.isValid == 1){
            statusView.setText("未使用");
        }else {
            statusView.setText("已使用 (" +order.checkTime+  ")");
        }
    }

    private void loadOrder(){
        serviceProvider.create(OrdertApi.class)
                .orderDetail(orderNo)
                .compose(LogoUploader.<TicketOrder>scheduledResult())
                .subscribe(new ResultSubscriber<TicketOrder>() {
                    @Override
                    public void _onNext(TicketOrder ticketOrder) {
                        handleResult(ticketOrder);
                    }

                    public void handleResult(TicketOrder order){
                        showOrder(order);
                    }
                });
    }

    public static TicketDetailFragment newInstance(Bundle args){
        TicketDetailFragment fragment = new TicketDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    void bindViews(){
        nameView = (TextView) rootView.findViewById(R.id.nameView);
        statusView = (TextView) rootView.findViewById(R.id.status);
        codeView = (TextView) rootView.findViewById(R.id.code);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_ticket_detail,container,false);
        bindViews();
        loadOrder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments; OrderConfirmFragment.navigateToDetail supplies "orderNo" and "name".
        orderNo = getArguments().getString("orderNo");
        ticketName = getArguments().getString("name");
    }
}
