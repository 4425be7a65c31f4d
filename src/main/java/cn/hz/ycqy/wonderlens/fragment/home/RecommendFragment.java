/*
 * Home tab listing hot-scan rankings under a header of recommendations. createView builds the list
 * with a RecommendHeaderView header and an adapter that starts with no data. loadData then fires
 * two independent requests: hotScan fills the adapter and keeps the result in rankResult, and
 * recommend fills the header. Both subscriptions are tied to the fragment lifecycle. A click on a
 * list row is mapped back into rankResult.ranks, skipping the header, and opens PageActivity. Each
 * stop of scrolling sends an analytics event.
 */
package cn.hz.ycqy.wonderlens.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.PageActivity;
import cn.hz.ycqy.wonderlens.adapter.RankAdapter;
import cn.hz.ycqy.wonderlens.api.SystemApi;
import cn.hz.ycqy.wonderlens.bean.RankBean;
import cn.hz.ycqy.wonderlens.bean.RankResult;
import cn.hz.ycqy.wonderlens.bean.RecommendNode;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.widget.RecommendHeaderView;

import com.tendcloud.tenddata.TCAgent;

/**
 * 类功能描述：Recommend
 */
public class RecommendFragment extends BaseFragment {

    public static String TAG = "推荐";
    private ListView listView;
    private RankAdapter adapter;
    private RecommendHeaderView headerView;
    /**
     * Last hotScan result, kept so clicks can find the tapped rank; it stays null until that
     * request answers, and clicks are ignored until then.
     */
    RankResult rankResult;

    public static RecommendFragment newInstance(Bundle args) {
        RecommendFragment fragment = new RecommendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
        setupList();
        loadData();
    }


    private void loadData() {
        SystemApi systemApi = serviceProvider.create(SystemApi.class);
        // The two requests are not chained, so either may finish first; the list and the header
        // fill in independently.
        systemApi
                .hotScan()
                .compose(LogoUploader.scheduledResult())
                .compose(bindToLifecycle())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onNext(Object o) {
                        handleRankResult((RankResult) o);
                    }

                    public void handleRankResult(RankResult o) {
                        // Stored together with the adapter update, so click lookups index the same
                        // ranks list the adapter shows.
                        rankResult = o;
                        adapter.setRanks(o.ranks);
                    }
                });

        systemApi
                .recommend()
                .compose(LogoUploader.scheduledResult())
                .compose(bindToLifecycle())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onNext(Object o) {
                        handleRecommendNode((RecommendNode) o);
                    }

                    public void handleRecommendNode(RecommendNode nodeResult) {
                        headerView.setData(nodeResult);
                    }
                });
    }


    void onHotItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the header, so a tap on position 3 reads ranks.get(2), and position 0
        // returns early.
        if (position < 1 || rankResult == null) {
            return;
        }
        TCAgent.onEvent(context, "tag_hot_click");
        // the list header occupies position 0
        RankBean rankBean = rankResult.ranks.get(position - 1);
        PageActivity.start((Activity) context, rankBean.toNodeBean(), 0);
    }

    private void setupList() {
        listView = (ListView) rootView.findViewById(R.id.hotScanListView);
        headerView = new RecommendHeaderView(context);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        // Starts with no ranks; setRanks fills it once hotScan answers.
        adapter = new RankAdapter(context, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onHotItemClick(parent, view, position, id));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Only the idle state is counted, so the event fires once each time scrolling
                    // stops rather than for every scroll frame.
                    case SCROLL_STATE_IDLE:
                        TCAgent.onEvent(context, "tag_hot_slide");
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


}
