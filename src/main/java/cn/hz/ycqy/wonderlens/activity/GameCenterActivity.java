/*
 * Shows the current user's games in a list loaded from the game-center endpoint, and reloads the
 * list after a game is tapped. start() puts modeId into the intent. onCreate reads it, binds the
 * views, installs the adapter with two click listeners, then calls loadGames. Tapping a node opens
 * NodePageActivity for that node. Tapping a game posts its id to the game-index endpoint and, on
 * success, fetches the list again.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.ApiSubscriber;
import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.adapter.GameListAdapter;
import cn.hz.ycqy.wonderlens.api.SystemApi;
import cn.hz.ycqy.wonderlens.bean.NodeBean;
import cn.hz.ycqy.wonderlens.bean.NodeResult;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;

/**
 * 游戏中心
 */
public class GameCenterActivity extends BaseFragmentActivity {

    private ImageView backView;
    private TextView titleView;
    private ImageView rightView;
    private ListView gameListView;
    private GameListAdapter adapter;
    private View divideView;
    private TextView emptyView;

    /**
     * Taken from the "modeId" extra, or -1 when the intent has none; it is only passed on to
     * NodePageActivity.
     */
    private int modeId;

    public static void start(Context context, int modeId) {
        Intent intent = new Intent(context, GameCenterActivity.class);
        intent.putExtra("modeId", modeId);
        context.startActivity(intent);
    }

    /**
     * The listeners are field initializers, so they already exist when setupViews hands them to
     * the adapter.
     */
    private View.OnClickListener backClickListener = this::onBackClick;
    void onBackClick(View v) {
        finish();
    }

    private View.OnClickListener nodeClickListener = this::onNodeClick;
    private void onNodeClick(View v) {
        // The clicked view's tag must be a NodeBean: any other tag throws ClassCastException, and
        // a null tag throws on nodeBean.id.
        NodeBean nodeBean = (NodeBean) v.getTag();
        NodePageActivity.start(context, modeId,
                nodeBean.id, nodeBean.pageUrl, nodeBean);
    }

    private View.OnClickListener gameClickListener = this::onGameClick;

    private void onGameClick(View v) {
        NodeBean nodeBean = (NodeBean) v.getTag();
        // This request is bound to the activity lifecycle, so its subscription ends with the
        // activity. On success it refreshes the whole list rather than patching one row.
        retrofit.create(SystemApi.class).gameIndex(new RequestBodyBuilder()
                .put("gameId", nodeBean.id)
                .toBody()).compose(LogoUploader.scheduledResult()).compose(bindToLifecycle()).subscribe(new ApiSubscriber<NodeResult>() {
            @Override
            public void onSuccess(NodeResult result) {
                loadGames();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_center);

        modeId = getIntent().getIntExtra("modeId", -1);

        // Order matters: setupViews needs the views bound here, and loadGames's callback needs the
        // adapter that setupViews creates.
        initViews();
        setupViews();
        loadGames();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        rightView = (ImageView) findViewById(R.id.rightView);
        gameListView = (ListView) findViewById(R.id.gameListView);
        divideView = findViewById(R.id.divideView);
        emptyView = (TextView) findViewById(R.id.tvEmpty);
    }

    private void setupViews() {
        backView.setOnClickListener(backClickListener);
        titleView.setText(R.string.game_list);
        rightView.setVisibility(View.GONE);
        adapter = new GameListAdapter(context, nodeClickListener, gameClickListener);
        gameListView.setAdapter(adapter);
    }

    private void loadGames() {
        retrofit.create(SystemApi.class)
                .gameCenter(new RequestBodyBuilder()
                        .put("userId", CustomApplication.getCurrentUser().userId)
                        .toBody()).compose(LogoUploader.scheduledResult()).subscribe(new ApiSubscriber<NodeResult>() {
            @Override
            public void onSuccess(NodeResult result) {
                // The adapter gets the new list, even null, before the empty state is decided.
                adapter.setData(result.nodeList);
                // A null or zero-size nodeList shows the empty text and the divider; a list with
                // one node hides both.
                if (result.nodeList == null || result.nodeList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    divideView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    divideView.setVisibility(View.GONE);
                }
            }
        });
    }
}
