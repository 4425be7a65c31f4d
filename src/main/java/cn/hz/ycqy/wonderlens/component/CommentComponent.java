/*
 * Shows a titled block of comments for a document. bind fetches the comments from the item's check
 * endpoint, and showComments fills the container with one CommentViewHolder per comment or with an
 * empty-state view. createView must run first, because it looks up the views bind uses and
 * registers this component on the event bus. A CommentRefreshEvent then re-runs bind, and
 * onDestroy unregisters. Tapping a comment opens its detail screen, and the bottom button opens
 * the full list.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.NetworkClient;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.CommentDetailActivity;
import cn.hz.ycqy.wonderlens.activity.CommentListActivity;
import cn.hz.ycqy.wonderlens.api.CommentApi;
import cn.hz.ycqy.wonderlens.bean.CommentBean;
import cn.hz.ycqy.wonderlens.bean.CommentResult;
import cn.hz.ycqy.wonderlens.bean.CommentViewHolder;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.event.CommentRefreshEvent;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

import com.tendcloud.tenddata.TCAgent;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * 评论组件
 *
 */
public class CommentComponent extends BaseComponent<NodeData.Item> {

    private TextView titleView;
    private LinearLayout commentContainer;
    private ButtonLayout moreButton;

    public CommentComponent(Context context) {
        super(context);
    }

    //region View

    @Override
    protected void bind() {
        // titleView is assigned in createView, so bind depends on createView having run.
        titleView.setText(item.title);

        CommentApi api = NetworkClient.getRetrofit(context).create(CommentApi.class);
        // The title is set at once, while the comments arrive later through the subscriber; only
        // _onNext changes the container, so a failed request leaves the previous comments shown.
        api.check(item.checkEndPoint).compose(LogoUploader.<CommentResult>scheduledResult()).subscribe(new ResultSubscriber<CommentResult>() {

            @Override
            public void _onNext(CommentResult data) {
                onSuccess(data);
            }

            public void onSuccess(CommentResult data) {
                showComments(data.comments);
            }
        });
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_comment, null);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        commentContainer = (LinearLayout) rootView.findViewById(R.id.commentContainer);
        // The layout is shared with the page's CommentHolder: the component shows its own button
        // in place of the holder's write and more links.
        moreButton = (ButtonLayout) rootView.findViewById(R.id.sbMore);
        moreButton.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.tvSend).setVisibility(View.GONE);
        rootView.findViewById(R.id.tvMore).setVisibility(View.GONE);

        // Registering here, after the views are found, means a refresh event can only reach bind
        // once titleView and commentContainer exist.
        registerEventBus(); // 注册事件总线，接收刷新事件
    }

    /**
     * 显示评论
     *
     * @param comments 评论列表
     */
    public void showComments(List<CommentBean> comments) {
        // The container is cleared on every call, so a refresh replaces the list instead of
        // appending to it.
        commentContainer.removeAllViews();
        // Null and empty lists take the same path: the empty layout is inflated into the
        // container, and the button shows emptyButtonContent instead of buttonContent.
        if (null == comments || 0 == comments.size()) {
            View.inflate(context, R.layout.component_comment_empty, commentContainer);

            moreButton.setContentText(item.emptyButtonContent).setClickAction(moreClickListener).setStyle(1);
            return;
        }
        int count = comments.size();
        for (int i = 0; i < count; i++) {
            // A new holder is built for each comment, and every row shares itemClickListener,
            // which reads the comment back from the clicked view's tag.
            CommentViewHolder holder = new CommentViewHolder(context, callback);
            commentContainer.addView(holder.view);
            holder.initData(item.docId, comments.get(i), itemClickListener, true);
        }
        moreButton.setContentText(item.buttonContent).setClickAction(moreClickListener).setStyle(1);
    }
    //endregion

    //region Lifecycle
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterEventBus();
    }
    //endregion

    //region Click
    /**
     * 评论项点击监听
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClicked(v);
        }
    };

    /**
     * 评论项点击处理
     */
    private void onItemClicked(View v) {
        // The clicked view's tag must hold a CommentBean; the detail screen opens for that comment
        // under the current item's docId.
        CommentBean comment = (CommentBean) v.getTag();
        CommentDetailActivity.start(context, item.docId, comment.id);
    }

    /**
     * 更多点击监听
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onMoreClicked(v);
        }
    };

    /**
     * 更多点击处理
     */
    final void onMoreClicked(View v) {
        // An analytics event is recorded before the comment list screen opens for the item's
        // document and title.
        TCAgent.onEvent(context, "page_all_comment");
        CommentListActivity.start(context, item.docId, item.title, false);
    }
    //endregion

    //region EventBus
    @Subscribe
    public void refresh(CommentRefreshEvent event) {
        // A refresh fetches the comments again from the network instead of redrawing cached data.
        bind();
    }
    //endregion
}
