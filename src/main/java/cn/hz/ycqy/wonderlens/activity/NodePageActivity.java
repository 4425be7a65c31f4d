package cn.hz.ycqy.wonderlens.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeBean;
import cn.hz.ycqy.wonderlens.fragment.NodeDetailFragment;
import cn.hz.ycqy.wonderlens.model.NodeState;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The page of one node of a game mode, opened from the game center: NodeDetailFragment shows the
 * node's detail page (pageUrl) under a title bar. The title starts as the node's name and follows
 * the NodeState the fragment posts; pages opened from inside go over it in the same container.
 */
public class NodePageActivity extends BaseFragmentActivity {

    private int modeId;
    private int nodeId;
    private String pageUrl;
    private TextView titleView;

    public static void start(Context context, int modeId, int nodeId, String pageUrl, NodeBean node) {
        Intent intent = new Intent(context, NodePageActivity.class);
        intent.putExtra("modeId", modeId);
        intent.putExtra("nodeId", nodeId);
        intent.putExtra("pageUrl", pageUrl);
        intent.putExtra("name", node.name);
        context.startActivity(intent);
    }

    @Override
    public int getFragmentContainer() {
        return R.id.container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondary);
        modeId = getIntent().getIntExtra("modeId", -1);
        nodeId = getIntent().getIntExtra("nodeId", -1);
        pageUrl = getIntent().getStringExtra("pageUrl");

        ImageView closeButton = (ImageView) findViewById(R.id.close);
        closeButton.setOnClickListener(NodePageClickListener.create(this));
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getIntent().getStringExtra("name"));

        Bundle args = new Bundle();
        args.putString("detail", pageUrl);
        args.putInt("modeId", modeId);
        args.putInt("nodeId", nodeId);
        replaceFragment(NodeDetailFragment.class, args, "PCF_" + pageUrl, 0, 0, 0, 0);
    }

    /**
     * The page on top is loaded on every resume, so it is fresh after coming back from a page opened
     * from it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NodeDetailFragment fragment = (NodeDetailFragment) currentFragment;
        if (fragment != null) {
            fragment.loadDetail();
        }
    }

    /**
     * Each page that comes on top while the activity runs (opened by a component, or uncovered by
     * back) is loaded then, and the title shows its NodeState (a reloaded page posts none when it is
     * unchanged). The stack also reports an added page before it exists (no current fragment yet),
     * and the first page comes on top before the activity resumes.
     */
    @Override
    public void onCurrentFragmentChanged(String tag) {
        if (currentFragment != null && currentFragment.isResumed()) {
            NodeDetailFragment fragment = (NodeDetailFragment) currentFragment;
            fragment.loadDetail();
            if (fragment.getContentModel() != null) {
                onNodeState(fragment.getContentModel());
            }
        }
    }

    /**
     * The close button of the title bar.
     */
    void onButtonClick(View view) {
        onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNodeState(NodeState state) {
        // NodeState carries the page title in detail; a page without a header keeps the name.
        if (state.detail != null) {
            titleView.setText(state.detail);
        }
    }
}
