/*
 * Loads a comment's detail through CommentApi, keeping a paging offset that onRefresh() resets and
 * each response advances. Tapping a reply opens a menu whose label depends on the reply's first
 * action. performCommentAction() then deletes or reports that reply. Deleting the root comment
 * returns result 1001 to the caller and closes the screen. Comments posted elsewhere reach the
 * list through the @Subscribe handler.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.adapter.CommentAdapter;
import cn.hz.ycqy.wonderlens.api.CommentApi;
import cn.hz.ycqy.wonderlens.bean.CommentBean;
import cn.hz.ycqy.wonderlens.bean.CommentResult;
import cn.hz.ycqy.wonderlens.model.CommentHolder;
import cn.hz.ycqy.wonderlens.util.GuideHelper;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.widget.WriteCommentView;
import cn.hz.ycqy.wonderlens.widget.swiperefresh.RefreshLoadMoreListView;

import org.greenrobot.eventbus.Subscribe;

/**
 * Shows one comment and its replies, paged by offset and pageSize. onRefresh() is the refresh callback and
 * onLoadMore() fetches the next page.
 */
public class CommentDetailActivity extends BaseFragmentActivity
        implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener,
        cn.hz.ycqy.wonderlens.widget.swiperefresh.OnLoadMoreListener {
    private String docId;
    private String commentId;
    private Toolbar toolbar;
    private RefreshLoadMoreListView listView;
    private WriteCommentView commentInput;
    private CommentAdapter commentAdapter;
    /**
     * Position of the next page of replies. At 0, the next response replaces the list instead of
     * appending to it.
     */
    private int offset = 0;
    private int pageSize = 10;
    /**
     * Comment returned with the first page; deleting it closes the screen.
     */
    private CommentBean rootComment;

    /**
     * The context must be an Activity, or the cast fails. The screen is started for a result with
     * request code 100, so the caller can learn that the root comment was deleted.
     */
    public static void start(Context context, String docId, String commentId) {
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("docId", docId);
        intent.putExtra("commentId", commentId);
        activity.startActivityForResult(intent, 100);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.ani_no);
    }

    private View.OnClickListener navClickListener = this::onNavigationClick;
    private View.OnClickListener actionClickListener = this::performCommentAction;
    /**
     * Comment whose menu was opened last; performCommentAction() acts on it.
     */
    private CommentBean selectedComment;
    private View.OnClickListener replyClickListener = this::showCommentMenu;

    /**
     * Reads the comment tagged on the tapped view, and no menu opens if it has no actions. A first
     * action of "delete" shows the delete label; any other first action shows the report label.
     */
    final void showCommentMenu(View view) {
        selectedComment = (CommentBean) view.getTag();
        if (selectedComment.actions != null && selectedComment.actions.size() != 0) {
            if (selectedComment.actions.get(0).equals("delete")) {
                GuideHelper.showCommentMenu(context, view, "删除", actionClickListener);
            } else {
                GuideHelper.showCommentMenu(context, view, "举报", actionClickListener);
            }
        }
    }

    final void performCommentAction(View view) {
        if (selectedComment != null) {
            // replyId is null when the chosen item is the root comment itself rather than a reply.
            okhttp3.RequestBody body = new RequestBodyBuilder().put("docId", docId)
                    .put("commentId", commentId)
                    .put("replyId", selectedComment.isComment ? null : selectedComment.id)
                    .toBody();
            // the first action decides between deleting and reporting
            (selectedComment.actions.get(0).equals("delete")
                    ? retrofit.create(CommentApi.class).commentDelete(body)
                    : retrofit.create(CommentApi.class).commentReport(body))
                    .compose(LogoUploader.scheduledResult()).compose(bindToLifecycle())
                    .subscribe(new ResultSubscriber<Object>() {
                        @Override
                        public void _onNext(Object o) {
                            if (selectedComment.actions.get(0).equals("delete")) {
                                // CommentBean.equals() tells the root comment apart from a reply.
                                if (rootComment.equals(selectedComment)) {
                                    setResult(1001);
                                    finish();
                                } else {
                                    commentAdapter.removeComment(selectedComment);
                                }
                            } else {
                                toast("已举报");
                            }
                        }
                    });
        }
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        listView = (RefreshLoadMoreListView) findViewById(R.id.commentDetailListView);
        commentInput = (WriteCommentView) findViewById(R.id.writeCommentView);
        commentInput.setImageVisible(false);
        // Both the refresh and the load-more callbacks land on this activity.
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);

        View listHeader = View.inflate(context, R.layout.list_header, null);
        listView.getListView().addHeaderView(listHeader);
    }

    final void onNavigationClick(View view) {
        closeActivity();
    }

    private void setupToolbarAndAdapter() {
        toolbar.setTitle(R.string.comment_detail);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(navClickListener);
        // The adapter gets the reply click listener that opens the comment menu.
        commentAdapter = new CommentAdapter(docId, context, retrofit, replyClickListener);
        listView.setAdapter(commentAdapter);
        // Replies typed here are posted to this document and comment.
        commentInput.setDocIds(docId, commentId);
        commentInput.setHint("输入回复内容");
    }

    private void loadComments() {
        // Asks for pageSize replies starting at offset.
        retrofit.create(CommentApi.class).commentDetail(new RequestBodyBuilder().put("docId", docId)
                .put("commentId", commentId)
                .put("from", offset).put("size", pageSize).toBody())
                .compose(LogoUploader.scheduledResult())
                .compose(bindToLifecycle())
                .subscribe(new ResultSubscriber<CommentResult>() {
                    @Override
                    public void _onError(int code, String msg) {
                        // Only this error code closes the screen; other errors show the message and end the load.
                        toast(msg);
                        if (code == 196610) {
                            finish();
                        } else {
                            finishRefreshing();
                        }
                    }

                    @Override
                    public boolean _onNetWorkFailed() {
                        finishRefreshing();
                        return false;
                    }

                    @Override
                    public void _onNext(CommentResult cr) {
                        handleResult(cr);
                    }

                    public void handleResult(CommentResult cr) {
                        // the first page also carries the comment being replied to
                        if (offset == 0) {
                            rootComment = cr.comment;
                            commentAdapter.setComments(cr.comment, cr.replies);
                        } else {
                            commentAdapter.addComments(cr.replies);
                        }
                        // A full page means more replies may follow. With pageSize 10, a page of
                        // 10 replies enables load-more and a page of 7 disables it.
                        if (cr.replies != null && cr.replies.size() >= pageSize) {
                            listView.setLoadMoreEnabled(true);
                        } else {
                            listView.setLoadMoreEnabled(false);
                        }
                        // The next offset builds on the server's from value, so from 20 gives 30.
                        offset = cr.from + pageSize;
                        finishRefreshing();
                    }
                });
    }

    /**
     * Called after every load, whether it succeeded or failed. It ends the pull-refresh spinner if
     * one is showing.
     */
    private void finishRefreshing() {
        if (listView.isRefreshing()) {
            listView.setRefreshing(false);
        } else {
            listView.startLoadMore();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);

        Intent intent = getIntent();
        docId = intent.getStringExtra("docId");
        commentId = intent.getStringExtra("commentId");

        // initViews() must run first, because the toolbar and adapter setup use the views it
        // finds.
        initViews();
        setupToolbarAndAdapter();
        // No request is made here directly; loading the first page is left to the list's refresh.
        listView.startRefreshDelayed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }

    @Override
    public void onRefresh() {
        // Resetting the offset makes the response replace the root comment and the list rather
        // than append to them.
        offset = 0;
        loadComments();
    }

    @Override
    public void onLoadMore() {
        // Continues from the offset set by the last response.
        loadComments();
    }

    @Subscribe
    public void onCommentAdded(CommentHolder holder) {
        // Appends a newly posted comment without reloading the pages.
        commentAdapter.addComment(holder.comment);
    }
}
