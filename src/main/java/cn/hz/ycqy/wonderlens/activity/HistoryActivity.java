/*
 * Shows the user's history as a paged grid list with pull-to-refresh and load-more, and opens a
 * node's page when an item is tapped. loadHistory asks the server for PAGE_SIZE items starting at
 * mOffset. Its result replaces the adapter's nodes when mOffset is 0 and appends them otherwise,
 * then moves mOffset to the server's from plus size. A pull refresh resets mOffset to 0 before
 * loading, and onCreate issues the first load once the adapter and listeners are in place. Both
 * the toolbar's navigation button and Back finish with the slide-out transition.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.adapter.GridAdapter;
import cn.hz.ycqy.wonderlens.api.LensApi;
import cn.hz.ycqy.wonderlens.bean.NodeBean;
import cn.hz.ycqy.wonderlens.bean.NodeResult;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.widget.swiperefresh.OnLoadMoreListener;
import cn.hz.ycqy.wonderlens.widget.swiperefresh.RefreshLoadMoreListView;

import java.util.List;

public class HistoryActivity extends BaseFragmentActivity {

    private Toolbar toolbar;
    private RefreshLoadMoreListView listView;

    private GridAdapter mAdapter;
    /**
     * Start index for the next request; 0 marks the next result as a fresh first page that
     * replaces the list rather than extending it.
     */
    private int mOffset = 0;
    /**
     * Items requested per page; a result with at least this many nodes is taken to mean more may
     * follow.
     */
    private int PAGE_SIZE = 30;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HistoryActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.ani_no);
    }


    private void openNode(View view) {
        // The item view's tag must hold its NodeBean, otherwise this cast throws.
        NodeBean node = (NodeBean) view.getTag();
        PageActivity.start(this, node, 0);
    }

    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackClick(v);
        }
    };

    final void onBackClick(View view) {
        closeWithAnimation();
    }

    private void closeWithAnimation() {
        finish();
        // Called after finish so the closing transition applies: no enter animation for the screen
        // underneath, and this one slides out to the right, mirroring the slide-in used by start.
        this.overridePendingTransition(0, R.anim.slide_out_to_right);
    }


    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshFromStart();
        }
    };
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMore();
        }
    };

    final void loadMore() {
        loadHistory();
    }

    final void refreshFromStart() {
        // Resetting first makes the pending result go through setNodes, so a refresh replaces old
        // rows instead of appending them again.
        mOffset = 0;
        loadHistory();
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openNode(v);
        }
    };

    private void loadHistory() {
        retrofit.create(LensApi.class).historyList(new RequestBodyBuilder().put("from", mOffset).put("size", PAGE_SIZE).toBody())
                .compose(bindToLifecycle()).compose(LogoUploader.scheduledResult()).subscribe(new ResultSubscriber<NodeResult>() {
            @Override
            public void _onError(int code, String message) {
                super._onError(code, message);
                // A failed request must still stop the refresh or load-more indicator, or it keeps
                // spinning.
                updateRefreshState();
            }

            @Override
            public boolean _onNetWorkFailed() {
                updateRefreshState();
                return false;
            }

            @Override
            public void _onNext(NodeResult result) {
                List<NodeBean> nodes = result.nodeList;

                if (mOffset == 0) {
                    mAdapter.setNodes(nodes);
                } else {
                    mAdapter.addNodes(nodes);
                }

                // A full page enables load-more: 30 nodes returned keeps it on, while 12 or a null
                // list turns it off as the end has been reached.
                if (nodes != null && nodes.size() >= PAGE_SIZE) {
                    listView.setLoadMoreEnabled(true);
                } else {
                    listView.setLoadMoreEnabled(false);
                }

                // The next offset comes from the server's echoed values, not the count of nodes
                // received: from 30 and size 30 gives 60.
                mOffset = result.from + result.size;
                updateRefreshState();
            }
        });
    }

    /**
     * Ends whichever indicator the finished load used: a running pull refresh is stopped;
     * otherwise listView.startLoadMore() is called, the path for loads not begun by a pull.
     */
    private void updateRefreshState() {
        if (listView.isRefreshing()) {
            listView.setRefreshing(false);
        } else {
            listView.startLoadMore();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(navigationClickListener);

        listView = (RefreshLoadMoreListView) findViewById(R.id.historyListView);
        mAdapter = new GridAdapter(context, itemClickListener);
        listView.setAdapter(mAdapter);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLoadMoreListener(loadMoreListener);

        View headerView = View.inflate(context, R.layout.history_list_header, null);
        listView.getListView().addHeaderView(headerView);

        loadHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithAnimation();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
