/*
 * Shows two groups of comments in one list, hot ones and then recent ones, each group under a
 * title row, using four view types. getCount recomputes hotCount and recentCount from the lists.
 * getItemViewType and getComment read those stored counts, so they are correct only after getCount
 * has run since the lists last changed. Type 1 rows are comments drawn by CommentViewHolder; the
 * other types are title rows inflated from one layout. New comments go to the head of the recent
 * list.
 */
package cn.hz.ycqy.wonderlens.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.CommentBean;
import cn.hz.ycqy.wonderlens.bean.CommentViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    private String userId;
    private Context context;
    private retrofit2.Retrofit callback;
    private List<CommentBean> hotComments;
    private List<CommentBean> recentComments;
    private View.OnClickListener actionListener;
    private int hotCount = 0;
    private int recentCount = 0;

    public CommentListAdapter(String userId, Context context, retrofit2.Retrofit callback, View.OnClickListener actionListener) {
        this.userId = userId;
        this.context = context;
        this.callback = callback;
        this.actionListener = actionListener;
    }

    /**
     * Maps a row to a comment by skipping title rows. With no hot comments, only row 0 is a title,
     * so row 1 is recent[0]. With 3 hot comments, rows 1 to 3 are hot[0] to hot[2], row 4 is the
     * recent title, and row 5 is recent[5-3-2] = recent[0].
     */
    public CommentBean getComment(int position) {
        if (hotCount == 0) {
            return recentComments.get(position - 1);
        }
        if (position > hotCount + 1) {
            return recentComments.get(position - hotCount - 2);
        } else {
            return hotComments.get(position - 1);
        }
    }

    /**
     * A null comment is ignored; otherwise it becomes the first recent row.
     */
    public void addComment(CommentBean comment) {
        if (comment == null) {
            return;
        }
        if (this.recentComments == null) {
            recentComments = new ArrayList<>();
        }
        this.recentComments.add(0, comment);
        notifyDataSetInvalidated();
    }

    /**
     * The first non-empty list is kept by reference; later lists are appended to it.
     */
    public void addComments(List<CommentBean> comments) {
        if (comments == null || comments.size() == 0) {
            return;
        }
        if (this.recentComments == null) {
            this.recentComments = comments;
        } else {
            this.recentComments.addAll(comments);
        }
        notifyDataSetChanged();
    }

    public void setComments(List<CommentBean> hotComments, List<CommentBean> recentComments) {
        this.hotComments = hotComments;
        this.recentComments = recentComments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // These counts are stored in fields because getItemViewType and getComment rely on them.
        hotCount = hotComments == null ? 0 : hotComments.size();
        recentCount = recentComments == null ? 0 : recentComments.size();
        // Each non-empty group adds one title row, except that the recent title is dropped when
        // there are no hot comments. For example, 3 hot and 2 recent give 7 rows, 0 hot and 2
        // recent give 3, and 3 hot and 0 recent give 4.
        if (hotCount == 0) {
            if (recentCount != 0) {
                return recentCount + 1;
            }
            return 0;
        }
        if (recentCount == 0) {
            return hotCount + 1;
        }
        return hotCount + recentCount + 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * There are four types: 0 is the title with no hot comments, 1 is a comment, 2 is the hot
     * title, and 3 is the recent title after the hot group.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // With no hot comments, only row 0 is a title.
        if (hotCount == 0) {
            return position == 0 ? 0 : 1;
        }
        if (position == 0) {
            return 2;
        } else if (position == hotCount + 1) {
            return 3;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 1:
                CommentViewHolder holder;
                if (convertView == null) {
                    holder = new CommentViewHolder(context, callback);
                    convertView = holder.view;
                    convertView.setTag(R.id.holder, holder);
                } else {
                    holder = (CommentViewHolder) convertView.getTag(R.id.holder);
                }
                holder.initData(userId, getComment(position), actionListener, true);
                break;
            case 2:
            case 3:
            default:
                // Title text is set only when the view is inflated. A recycled convertView keeps
                // its text, which works because the list passes back only views of the same type.
                // Type 0 reaches the default branch and gets the recent title. Type 3 also shows
                // the divider.
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.component_comment_list_title, null);
                    View v = convertView.findViewById(R.id.divideView);
                    TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    if (itemViewType == 2) {
                        tvTitle.setText(R.string.comment_wonder);
                    } else {
                        tvTitle.setText(R.string.comment_recent);
                        if (itemViewType == 3) {
                            v.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }

        return convertView;
    }
}
