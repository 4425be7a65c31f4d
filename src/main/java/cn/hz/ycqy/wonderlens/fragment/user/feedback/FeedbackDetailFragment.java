/*
 * Fetches the comment thread of one feedback ticket and lists it. onCreate reads the ticket id
 * from the arguments and the current user's id from PrefsStore. createView then starts
 * loadComments, which queries on an io thread and hands the result back on the main thread to
 * showComments. showComments stores the list in the shared comments field and installs the
 * adapter. Each row labels comments by the current user as "我" with the user's logo and all others
 * as customer service with the app icon. Attachments fill the row's image slots in order, and
 * tapping one opens ImagePreviewActivity from that thumbnail's screen position.
 */
package cn.hz.ycqy.wonderlens.fragment.user.feedback;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.ImagePreviewActivity;
import cn.hz.ycqy.wonderlens.api.FeedbackApi;
import cn.hz.ycqy.wonderlens.bean.feedback.Attachment;
import cn.hz.ycqy.wonderlens.bean.feedback.Comment;
import cn.hz.ycqy.wonderlens.bean.feedback.CommentListObj;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.util.PrefsStore;
import cn.hz.ycqy.wonderlens.util.ViewUtils;
import cn.hz.ycqy.wonderlens.widget.DividerItemDecoration;

import java.util.List;

/**
 * 反馈详情
 */

public class FeedbackDetailFragment extends BaseFragment {

    public static String TAG = "反馈详情";
    /**
     * Ticket id taken from the "id" argument, which MyFeedbackFragment puts in when a row is
     * tapped.
     */
    int feedbackId;
    /**
     * Stays null until the network response arrives; the adapter reads it directly.
     */
    List<Comment> comments;
    RecyclerView recyclerView;
    /**
     * Requester id that SubmitFeedbackFragment saves under "fbUserId" after creating a ticket;
     * used to tell the user's own comments from replies.
     */
    int currentUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance with a Bundle.
        feedbackId = getArguments().getInt("id");
        currentUserId = PrefsStore.getInstance(context).getInt("fbUserId");
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_feedback_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // The list stays empty after createView returns; the adapter is attached only when the
        // response comes back.
        loadComments();
    }
    private void loadComments() {
        serviceProvider.create(FeedbackApi.class)
                .getCommentList(feedbackId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onNext(Object obj) {
                        CommentListObj commentList = (CommentListObj) obj;
                        // Runs on the main thread because of observeOn, so the RecyclerView can be
                        // touched directly.
                        showComments(commentList);
                    }
                });
    }

    private void showComments(CommentListObj obj) {
        this.comments = obj.comments;
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // addItemDecoration adds to any decorations already present, so this setup is meant to run
        // once per loaded response.
        recyclerView.addItemDecoration(new DividerItemDecoration(context,
                0,
                R.drawable.secondary_divider,
                ViewUtils.dp2px(context, 1)));
        recyclerView.setAdapter(new CommentAdapter());
    }

    public static FeedbackDetailFragment newInstance (Bundle args) {
        FeedbackDetailFragment fragment = new FeedbackDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder2> {
        @Override
        public int getItemCount() {
            // Reports zero rows while the response is still pending and comments is null.
            return comments == null ? 0 : comments.size();
        }

        @Override
        public CommentViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommentViewHolder2(LayoutInflater.from(context)
                    .inflate(R.layout.item_feedback_comment, null, false));
        }

        @Override
        public void onBindViewHolder(CommentViewHolder2 holder, int position) {
            holder.bind(position);
        }
        class CommentViewHolder2 extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView contentView;
            TextView timeView;
            View imageContainer;
            ImageView avatarView;
            /**
             * Four fixed thumbnail slots; bind writes attachment n into slot n.
             */
            ImageView[] images = new ImageView[4];

            public CommentViewHolder2(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                contentView = (TextView) itemView.findViewById(R.id.content);
                timeView = (TextView) itemView.findViewById(R.id.time);
                imageContainer = itemView.findViewById(R.id.imageContainer);
                avatarView = (ImageView) itemView.findViewById(R.id.header);
                images[0] = (ImageView) itemView.findViewById(R.id.image1);
                images[1] = (ImageView) itemView.findViewById(R.id.image2);
                images[2] = (ImageView) itemView.findViewById(R.id.image3);
                images[3] = (ImageView) itemView.findViewById(R.id.image4);
            }

            /**
             * One listener is shared by all four slots; it learns which image was tapped from the
             * URL stored in the view's R.id.holder tag.
             */
            private View.OnClickListener imageClickListener = this::openImagePreview;

            private void openImagePreview(View view) {
                Bundle args = new Bundle();
                // The URL set by bind is passed under the key "html", and the view's screen
                // location and size are passed with it.
                args.putString("html", (String) view.getTag(R.id.holder));
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                args.putInt("x", location[0]);
                args.putInt("y", location[1]);
                args.putInt("width", view.getWidth());
                args.putInt("height", view.getHeight());
                ImagePreviewActivity.start(context, args);
            }
            public void bind(int datasetPosition) {
                Comment comment = comments.get(datasetPosition);
                contentView.setText(comment.content);
                // Keeps only the text before the first space, so a "day time" value shows just its
                // day part.
                timeView.setText(comment.created_at.split(" ")[0]);
                // A comment counts as the user's own only when its author_id equals the id stored
                // at ticket creation; every other author is shown as customer service.
                if (comment.author_id == currentUserId) {
                    nameView.setText("我");

                    com.bumptech.glide.Glide.with(context)
                            .load(CustomApplication.getCurrentUser().logo)
                            .into(avatarView);
                } else {
                    nameView.setText("Wonder客服");
                    avatarView.setImageResource(R.mipmap.ic_launcher);
                }
                // Rows are recycled, so every branch has to reset the image slots left over from
                // the comment the holder showed before.
                if (comment.attachments != null && comment.attachments.size() > 0) {
                    imageContainer.setVisibility(View.VISIBLE);
                    int n = 0;
                    for (Attachment attachment : comment.attachments) {
                        String content = attachment.getContent_url();
                        com.bumptech.glide.Glide.with(context)
                                .load(content)
                                .asBitmap()
                                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context)})
                                .into(images[n]);

                        images[n].setOnClickListener(imageClickListener);
                        images[n].setTag(R.id.holder, content);

                        n++;
                    }
                    // Clears the slots that no attachment filled. For example, with two
                    // attachments slots 0 and 1 load images, and slots 2 and 3 lose their request,
                    // drawable, click listener and tag.
                    for (; n < images.length; n++) {
                        com.bumptech.glide.Glide.clear(images[n]);
                        images[n].setImageDrawable(null);
                        images[n].setOnClickListener(null);
                        images[n].setTag(R.id.holder, null);
                    }
                } else {
                    // With no attachments the whole image area is hidden, so stale slot contents
                    // are never visible.
                    imageContainer.setVisibility(View.GONE);
                }
            }
        }
    }
}
