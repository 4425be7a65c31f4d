/*
 * Shows the user's collected wiki nodes in a five-column grid and pages them in from WikiApi as
 * the user pulls up to load more. onCreate sets up the SwipeToLoadLayout with refresh turned off,
 * builds the adapter over the shared nodes list and fires the first loadPage. onLoadMore fires
 * each later page. Each response either appends to nodes and notifies the adapter, or turns
 * load-more off when a page comes back empty. The loading indicator is cleared on both success and
 * failure.
 */
package cn.hz.ycqy.wonderlens.fragment.user;

import okhttp3.RequestBody;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.adapter.CollectionAdapter;
import cn.hz.ycqy.wonderlens.api.WikiApi;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.ApiSubscriber;
import cn.hz.ycqy.wonderlens.bean.NodeBean;
import cn.hz.ycqy.wonderlens.bean.WikiList;
import cn.hz.ycqy.wonderlens.util.DensityUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.widget.GridSpacingDecoration;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends BaseFragmentActivity implements OnLoadMoreListener {
    SwipeToLoadLayout swipeLayout;
    RecyclerView recyclerView;
    CollectionAdapter adapter;
    List<NodeBean> nodes;

    /**
     * Advanced when a request is built rather than when its response arrives, so a page whose
     * request fails is not asked for again by the next load.
     */
    int pageIndex = 0;
    int pageSize = 20;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyCollectionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setOnLoadMoreListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        // The span count of 5 here must match the 5 passed to GridSpacingDecoration, or the
        // spacing is computed for the wrong number of columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.addItemDecoration(new GridSpacingDecoration(5, DensityUtil.dip2px(this, 17), false));
        View headerView = getLayoutInflater().inflate(R.layout.layout_header, null, false);
        nodes = new ArrayList<>();
        adapter = new CollectionAdapter(this);
        // The header is registered before the data list, so the adapter shows it above the
        // collected nodes.
        adapter.addHeaderView(headerView);
        // The adapter keeps this same list, so later addAll calls only need a notify to appear.
        adapter.setData(nodes);
        recyclerView.setAdapter(adapter);
        loadPage();
    }

    private void loadPage() {
        // The offset "from" is 1-based and uses the value before the increment: pageIndex 0 gives
        // from 1, then 21, then 41, each with size 20.
        RequestBody params = new RequestBodyBuilder()
                .put("from", pageIndex++ * pageSize + 1)
                .put("size", pageSize).toBody();
        retrofit.create(WikiApi.class).getList(params)
                .compose(bindUntilEvent(ActivityEvent.STOP))
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onSuccess(Object data) {
                        handleList((WikiList) data);
                    }

                    public void handleList(WikiList data) {
                        // Only a swipe-triggered load sets the loading state; the first page from
                        // onCreate arrives with it already off.
                        if(swipeLayout.isLoadingMore()) {
                            swipeLayout.setLoadingMore(false);
                        }
                        // A null or empty list is treated as the end of the data; nothing here
                        // turns load-more back on afterwards.
                        if(data != null && data.wikiList != null && data.wikiList.size() > 0) {
                            nodes.addAll(data.wikiList);
                            adapter.notifyDataSetChanged();
                        } else {
                            swipeLayout.setLoadMoreEnabled(false);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        super.onFailure(code, message);
                        if(swipeLayout.isLoadingMore()) {
                            swipeLayout.setLoadingMore(false);
                        }
                    }
                });
    }

    @Override
    public void onLoadMore() {
        loadPage();
    }
}
