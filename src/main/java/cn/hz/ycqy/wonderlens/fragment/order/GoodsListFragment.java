/*
 * Shows a list of tickets for sale, with an optional tip line above it, using query parameters
 * taken from a URL argument. onCreate parses the "url" argument into the params map. createView
 * binds the tip and list views, then loads the goods. The response's tips go to tipView and its
 * tickets to a new TicketAdapter. onResume and onPause start and end an analytics page record
 * named by TAG.
 */
package cn.hz.ycqy.wonderlens.fragment.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.adapter.TicketAdapter;
import cn.hz.ycqy.wonderlens.api.OrdertApi;
import cn.hz.ycqy.wonderlens.bean.GoodsList;
import cn.hz.ycqy.wonderlens.bean.Ticket;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.util.AppUtils;
import cn.hz.ycqy.wonderlens.util.ViewUtils;
import cn.hz.ycqy.wonderlens.widget.DividerItemDecoration;

import com.tendcloud.tenddata.TCAgent;

import java.util.List;
import java.util.Map;

public class GoodsListFragment extends BaseFragment{
    /**
     * Also the page name passed to the analytics page start and end calls.
     */
    public static String TAG = "超低价购买";
    TextView tipView;
    RecyclerView recyclerView;
    TicketAdapter adapter;

    String url;
    Map<String,String> params;

    /**
     * Sends the params map that onCreate built, so onCreate must have run before createView calls
     * this.
     */
    private void loadGoods(){
        serviceProvider.create(OrdertApi.class)
                .goodsList(params)
                .compose(LogoUploader.<GoodsList>scheduledResult())
                .subscribe(new ResultSubscriber<GoodsList>() {
                    @Override
                    public void _onNext(GoodsList goods) {
                        handleResult(goods);
                    }

                    public void handleResult(GoodsList goods){
                        // TextUtils.isEmpty is true for both null and "", so either value hides
                        // the tip line.
                        if (TextUtils.isEmpty(goods.tips)){
                            tipView.setVisibility(View.GONE);
                        }else {
                            tipView.setVisibility(View.VISIBLE);
                            tipView.setText(goods.tips);
                        }
                        // Each load builds a new adapter instead of updating the old one.
                        showGoods(goods.tickets);
                    }
                });
    }

    private void showGoods(List<Ticket> tickets){
        adapter = new TicketAdapter(context, tickets);
        recyclerView.setAdapter(adapter);
    }

    private void bindViews(){
        tipView = (TextView)rootView.findViewById(R.id.tipView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Vertical list with a divider drawable; 16 dp is converted to pixels for the screen's
        // density.
        recyclerView.addItemDecoration(new DividerItemDecoration(
                context, LinearLayoutManager.VERTICAL,R.drawable.goods_divider,ViewUtils.dp2px(context,16)));
    }

    public static GoodsListFragment newInstance(Bundle args){
        GoodsListFragment fragment = new GoodsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_goodslist,container,false);
        bindViews();
        loadGoods();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments with a "url" entry; newInstance supplies them, and without arguments
        // getArguments() returns null and this line throws.
        url = getArguments().getString("url");
        params = AppUtils.QueryParser.parse(url);

    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(context,TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(context, TAG);
    }
}
