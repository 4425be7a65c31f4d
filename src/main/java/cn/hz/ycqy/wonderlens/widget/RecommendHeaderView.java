package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import cn.hz.ycqy.wonderlens.adapter.RecommendAdapter;
import cn.hz.ycqy.wonderlens.bean.RecommendNode;

/**
 * Header of the hot-scan list: the recommended nodes in one horizontally scrolling row. A tap on
 * a node opens its page (RecommendAdapter). The row is empty until setData.
 */
public class RecommendHeaderView extends FrameLayout {

    private final RecyclerView recyclerView;

    /**
     * context must be an Activity, as RecommendAdapter opens pages with it.
     */
    public RecommendHeaderView(Context context) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(RecommendNode data) {
        recyclerView.setAdapter(new RecommendAdapter(getContext(), data.recommendNodes));
    }
}
