/*
 * Binds a comments section: a title, a list of comment rows built from the section's "comments"
 * entry, and two links that open the full comment list. The send view and the "more" view share
 * one listener and are told apart by a Boolean tag, which is passed through to
 * CommentListActivity.start. Tapping a comment row opens its detail screen using the docId saved
 * during the last bind. When there are no comments, an empty-state layout replaces the rows and
 * the divider and "more" link are hidden.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.activity.CommentDetailActivity;
import cn.hz.ycqy.wonderlens.activity.CommentListActivity;
import cn.hz.ycqy.wonderlens.bean.CommentBean;
import cn.hz.ycqy.wonderlens.bean.CommentViewHolder;

import com.google.gson.reflect.TypeToken;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class CommentHolder extends BaseViewHolder {
    private TextView titleView;
    private TextView sendView;
    private LinearLayout commentContainer;
    private View dividerView;
    private TextView moreView;

    private View.OnClickListener allCommentsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openCommentList(v);
        }
    };

    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openCommentDetail(v);
        }
    };

    private String docId;
    private String title;

    public CommentHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        sendView = (TextView) itemView.findViewById(R.id.tvSend);
        commentContainer = (LinearLayout) itemView.findViewById(R.id.commentContainer);
        dividerView = itemView.findViewById(R.id.divideView2);
        moreView = (TextView) itemView.findViewById(R.id.tvMore);

        // The send view's tag is true and the more view's tag is false. openCommentList casts the
        // tag back to boolean, so each view that uses allCommentsListener needs a Boolean tag.
        sendView.setOnClickListener(allCommentsListener);
        sendView.setTag(true);
        moreView.setOnClickListener(allCommentsListener);
        moreView.setTag(false);
    }

    /**
     * Expects the clicked view's tag to be a CommentBean, whose id is passed with the current
     * docId.
     */
    private void openCommentDetail(View view) {
        CommentBean comment = (CommentBean) view.getTag();
        CommentDetailActivity.start(context, docId, comment.id);
    }

    private void openCommentList(View view) {
        // Opens the list with the Boolean from the view's tag, then reports "page_all_comment"
        // through TCAgent.
        boolean open = (boolean) view.getTag();
        CommentListActivity.start(context, docId, title, open);
        TCAgent.onEvent(context, "page_all_comment");
    }

    @Override
    protected void bindContent() {
        // title and docId are stored on the holder so that later click handlers use the values
        // from the most recent bind. An empty title leaves the title view's text as it was.
        title = section.getTitle();
        docId = section.getDocId();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // Parses the section's "comments" entry as a list of CommentBean, and a null result counts
        // as zero comments.
        List<CommentBean> comments = section.get(new TypeToken<List<CommentBean>>() {}, "comments");
        int total = comments == null ? 0 : comments.size();

        // All rows are removed before each bind, so rows are never reused: a new CommentViewHolder
        // is created for every comment on every bind.
        commentContainer.removeAllViews();

        if (total == 0) {
            View.inflate(context, R.layout.component_comment_empty, commentContainer);
            dividerView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < total; i++) {
                CommentViewHolder holder = new CommentViewHolder(context, listener);
                commentContainer.addView(holder.view);
                holder.initData(docId, comments.get(i), commentClickListener, true);
            }

            dividerView.setVisibility(View.VISIBLE);
            moreView.setVisibility(View.VISIBLE);
            moreView.setText(section.getButtonContent());
        }
    }
}
