/*
 * Lists the current user's feedback tickets. createView starts loadFeedbacks, which fetches the
 * tickets for the user id stored under "fbUserId" on an io thread. On the main thread, showTickets
 * keeps the list in the shared feedbacks field and installs the adapter. Each row shows the ticket
 * description, the day part of its creation time and a Chinese label for its status. Tapping a row
 * replaces the screen with FeedbackDetailFragment for that ticket's id.
 */
package cn.hz.ycqy.wonderlens.fragment.user.feedback;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.api.FeedbackApi;
import cn.hz.ycqy.wonderlens.bean.feedback.Feedback;
import cn.hz.ycqy.wonderlens.bean.feedback.TicketListObj;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.util.PrefsStore;
import cn.hz.ycqy.wonderlens.util.ViewUtils;
import cn.hz.ycqy.wonderlens.widget.DividerItemDecoration;

import java.util.List;

/**
 * 我的反馈
 */

public class MyFeedbackFragment extends BaseFragment {

    public static String TAG = "我的反馈";
    /**
     * Null until the response arrives; the adapter reads it directly.
     */
    List<Feedback> feedbacks;
    RecyclerView recyclerView;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_feedback_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // The list is filled asynchronously, so the RecyclerView stays empty until showTickets
        // runs.
        loadFeedbacks();
    }

    private void loadFeedbacks() {
        // The id SubmitFeedbackFragment stores from the created ticket's requester_id, which ties
        // this list to tickets the user has submitted.
        int userId = PrefsStore.getInstance(context).getInt("fbUserId");
        serviceProvider.create(FeedbackApi.class)
                .getFeedbackList(userId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onNext(Object obj) {
                        TicketListObj ticketList = (TicketListObj) obj;
                        showTickets(ticketList);
                    }
                });
    }

    private void showTickets(TicketListObj obj) {
        this.feedbacks = obj.tickets;
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // addItemDecoration adds to any decorations already present, so this setup runs once per
        // loaded response.
        recyclerView.addItemDecoration(new DividerItemDecoration(context,
                0,
                R.drawable.secondary_divider,
                ViewUtils.dp2px(context, 1)));
        recyclerView.setAdapter(new FeedbackAdapter());
    }

    public static MyFeedbackFragment newInstance (Bundle aras) {
        MyFeedbackFragment fragment = new MyFeedbackFragment();
        fragment.setArguments(aras);
        return fragment;
    }

    class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.FeedbackViewHolder> {
        @Override
        public int getItemCount() {
            // Reports zero rows while feedbacks is still null.
            return feedbacks == null ? 0 : feedbacks.size();
        }

        @Override
        public FeedbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FeedbackViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_feedback, null, false));
        }

        @Override
        public void onBindViewHolder(FeedbackViewHolder holder, int position) {
            holder.bind(position);
        }

        class FeedbackViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView contentView;
            TextView timeView;
            TextView statusView;

            public FeedbackViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.name);
                contentView = (TextView) itemView.findViewById(R.id.content);
                timeView = (TextView) itemView.findViewById(R.id.time);
                statusView = (TextView) itemView.findViewById(R.id.status);
            }

            private void openDetail(Feedback feedback, View view) {
                Bundle bundle = new Bundle();
                // FeedbackDetailFragment.onCreate reads this "id" entry to pick which ticket's
                // comments to load.
                bundle.putInt("id", feedback.id);
                ((BaseFragmentActivity) context).replaceFragment(FeedbackDetailFragment.class, bundle);
            }
            public void bind (int datasetPosition) {
                Feedback feedback = feedbacks.get(datasetPosition);
                contentView.setText(feedback.description);
                // Keeps only the text before the first space of created_at, so a "day time" value
                // shows just the day.
                timeView.setText(feedback.created_at.split(" ")[0]);
                String statusStr = null;
                // Maps the five known ticket states to their labels. Any other value leaves
                // statusStr null, so the status text is cleared.
                switch (feedback.status) {
                    case "new":
                        statusStr = "尚未受理";
                        break;
                    case "open":
                        statusStr = "受理中";
                        break;
                    case "pending":
                        statusStr = "等待回复";
                        break;
                    case "solved":
                        statusStr = "已解决";
                        break;
                    case "closed":
                        statusStr = "已关闭";
                        break;
                }
                statusView.setText(statusStr);

                // The listener is set again on every bind, so a recycled row always opens the
                // feedback it currently shows.
                itemView.setOnClickListener((view)->openDetail(feedback, view));
            }
        }
    }

}
