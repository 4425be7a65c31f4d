/*
 * Lists the current user's ticket orders. createView inflates the layout, binds the ListView and
 * requests the order list with no parameters. The response is wrapped in a new TicketOrderAdapter
 * that replaces the list's adapter.
 */
package cn.hz.ycqy.wonderlens.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.adapter.TicketOrderAdapter;
import cn.hz.ycqy.wonderlens.api.OrdertApi;
import cn.hz.ycqy.wonderlens.bean.TicketOrder;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;

import java.util.List;

public class TicketListFragment extends BaseFragment{
    public static  String TAG = "已获得的门票";

    ListView ticketListView;
    TicketOrderAdapter adapter;

    private void loadTickets(){
        // Each createView call fetches the list once; the request is not tied to a lifecycle
        // event.
        serviceProvider.create(OrdertApi.class)
                .orderList()
                .compose(LogoUploader.<List<TicketOrder>>scheduledResult())
                .subscribe(new ResultSubscriber<List<TicketOrder>>() {
                    @Override
                    public void _onNext(List<TicketOrder> ticketOrders) {
                        handleResult(ticketOrders);
                    }

                    public void handleResult(List<TicketOrder> orders){
                        showTickets(orders);
                    }
                });
    }

    private void showTickets(List<TicketOrder> orders){
        // Each load builds a new adapter instead of updating the existing one.
        adapter = new TicketOrderAdapter(context,orders);
        ticketListView.setAdapter(adapter);
    }

    private void bindViews(){
        // In this layout the ListView has the id recyclerView, and it is cast to ListView here.
        ticketListView = (ListView)rootView.findViewById(R.id.recyclerView);
    }

    public static TicketListFragment newInstance(Bundle args){
        TicketListFragment ticketListFragment = new TicketListFragment();
        ticketListFragment.setArguments(args);
        return ticketListFragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_my_ticket,container,false);
        bindViews();
        loadTickets();
    }
}
