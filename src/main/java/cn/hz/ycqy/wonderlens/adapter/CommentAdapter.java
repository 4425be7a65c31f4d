/*
 * Feeds a list whose row 0 is a single top comment and whose later rows come from a separate list
 * of comments. setComments must supply the top comment before anything shows, and getComment maps
 * each row to the top comment or to an entry of that list. Each row is drawn by a
 * CommentViewHolder built from the Context and Retrofit instance. The action icon carries its
 * comment as a tag, so the one shared click listener can tell which comment was tapped.
 */
package cn.hz.ycqy.wonderlens.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.CommentBean;
import cn.hz.ycqy.wonderlens.bean.CommentViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private String userId;
    private Context context;
    private retrofit2.Retrofit callback;
    private CommentBean topComment;
    private List<CommentBean> comments;
    private View.OnClickListener actionListener;

    public CommentAdapter(String userId, Context context, retrofit2.Retrofit callback, View.OnClickListener actionListener) {
        this.userId = userId;
        this.context = context;
        this.callback = callback;
        this.actionListener = actionListener;
    }

    /**
     * Row 0 is the top comment and the others shift by one, e.g. position 3 returns
     * comments.get(2). Positions above 0 need a non-null list, which getCount ensures by reporting
     * only one row when the list is null.
     */
    public CommentBean getComment(int position) {
        if (position == 0) {
            return topComment;
        }
        return comments.get(position - 1);
    }

    /**
     * The list is created on first use, and inserting at index 0 makes the newest comment the
     * first row under the top comment.
     */
    public void addComment(CommentBean comment) {
        if (this.comments == null) {
            comments = new ArrayList<>();
        }
        comments.add(0, comment);
        notifyDataSetChanged();
    }

    public void setComments(CommentBean comment, List<CommentBean> comments) {
        topComment = comment;
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * Null or empty input is ignored. If no list exists yet, the given list is kept by reference,
     * so later adds also change the caller's list.
     */
    public void addComments(List<CommentBean> comments) {
        if (comments == null || comments.size() == 0) {
            return;
        }
        if (this.comments == null) {
            this.comments = comments;
        } else {
            this.comments.addAll(comments);
        }
        notifyDataSetInvalidated();
    }

    public void removeComment(CommentBean comment) {
        this.comments.remove(comment);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Without a top comment no rows show, even if comments exist. With one, 4 comments give 5
        // rows and a null list gives 1.
        if (topComment == null) {
            return 0;
        }
        return comments == null ? 1 : comments.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommentViewHolder holder;
        if (convertView == null) {
            holder = new CommentViewHolder(context, callback);
            convertView = holder.view;
            // The holder is stored under the R.id.holder key, leaving the plain tag free.
            convertView.setTag(R.id.holder, holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag(R.id.holder);
        }

        boolean isTop = false;

        // The divider visibility is set on every bind because a recycled row may come from the
        // other position.
        if (position == 0) {
            holder.divideView.setVisibility(View.VISIBLE);
            isTop = true;
        } else {
            holder.divideView.setVisibility(View.GONE);
        }

        CommentBean comment = getComment(position);
        if (comment != null) {
            // The top comment is marked isComment before binding; this changes the bean itself.
            if (position == 0) {
                comment.isComment = true;
            }
            holder.initData(userId, comment, null, isTop);
            // This tag lets actionListener find which comment the tapped icon belongs to.
            holder.ivAction.setTag(comment);
            holder.showAction(actionListener);
        }

        return convertView;
    }
}
