/*
 * Shows the paged comment list for one document, with a write-comment box underneath. onCreate
 * reads docId, title and the focus flag from the intent written by start, then builds the views
 * and the adapter. onRefresh resets offset to 0 and onLoadMore keeps it, and both call
 * loadComments. The result handler in loadComments replaces or appends comments and moves offset
 * past the returned page, so offset is the state these callbacks share. Comments posted over
 * EventBus go into the adapter directly, and image paths arrive either over EventBus or through
 * the preview activity's result.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import org.greenrobot.eventbus.Subscribe;

import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.adapter.CommentListAdapter;
import cn.hz.ycqy.wonderlens.api.CommentApi;
import cn.hz.ycqy.wonderlens.bean.CommentBean;
import cn.hz.ycqy.wonderlens.bean.CommentResult;
import cn.hz.ycqy.wonderlens.model.CommentHolder;
import cn.hz.ycqy.wonderlens.model.StringHolder;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.widget.WriteCommentView;
import cn.hz.ycqy.wonderlens.widget.swiperefresh.OnLoadMoreListener;
import cn.hz.ycqy.wonderlens.widget.swiperefresh.RefreshLoadMoreListView;

public class CommentListActivity extends ImagePickActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private Toolbar toolbar;
    private RefreshLoadMoreListView commentListView;
    private WriteCommentView writeCommentView;
    private View emptyView;

    private CommentListAdapter commentAdapter;
    /**
     * Start index of the next page requested; set back to 0 for a full reload and taken from the
     * server's from + size after each response.
     */
    private int offset = 0;
    /**
     * Size sent with every request, and also the threshold for paging: a returned page shorter
     * than this turns load more off.
     */
    private int pageSize = 10;

    private String docId;
    private String title;
    private boolean focusComment;

    private View.OnClickListener backClickListener = view -> onBackClick(view);
    /**
     * Handed to the adapter as its click callback; the clicked view's tag must hold a CommentBean,
     * because openCommentDetail casts it.
     */
    private View.OnClickListener retryClickListener = view -> openCommentDetail(view);

    /**
     * The keys docId, title and focus must match those read in onCreate. The slide-in animation is
     * applied only when the caller is an Activity, since overridePendingTransition belongs to
     * Activity.
     */
    public static void start(Context context, String docId, String title, boolean focusComment) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("docId", docId);
        intent.putExtra("title", title);
        intent.putExtra("focus", focusComment);
        context.startActivity(intent);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.ani_no);
        }
    }

    /**
     * A tag of any other type would throw ClassCastException.
     */
    void openCommentDetail(View card) {
        CommentBean c = (CommentBean) card.getTag();
        CommentDetailActivity.start(context, docId, c.id);
    }

    void onBackClick(View view) {
        exitActivity();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        commentListView = (RefreshLoadMoreListView) findViewById(R.id.commentListView);
        commentListView.setOnRefreshListener(this);
        commentListView.setOnLoadMoreListener(this);
        commentListView.getListView().addHeaderView(View.inflate(context, R.layout.list_header, null));
        emptyView = findViewById(R.id.emptyView);
        writeCommentView = (WriteCommentView) findViewById(R.id.writeCommentView);

        // docId must already hold the intent value, which onCreate reads before it calls
        // initViews.
        writeCommentView.setDocIds(docId, null);
        writeCommentView.setBtnText("发布");
    }

    private void setupToolbar() {
        // Falls back to the fixed default title when the extra is null or empty.
        toolbar.setTitle(TextUtils.isEmpty(title) ? "全部评论" : title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(backClickListener);

        // The adapter is built here, after initViews, so commentListView exists when the adapter
        // is attached; loadComments later needs commentAdapter to be non-null.
        commentAdapter = new CommentListAdapter(docId, context, retrofit, retryClickListener);
        commentListView.setAdapter(commentAdapter);
    }

    /**
     * Requests one page starting at offset, with docId, from and size in the body; the response is
     * scheduled through LogoUploader.scheduledResult and bound to the activity lifecycle.
     */
    private void loadComments() {
        retrofit.create(CommentApi.class)
                .commentList(new RequestBodyBuilder()
                        .put("docId", docId)
                        .put("from", offset)
                        .put("size", pageSize)
                        .toBody())
                .compose(LogoUploader.scheduledResult())
                .compose(bindToLifecycle())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onError(int code, String msg) {
                        super._onError(code, msg);
                        // Stops the indicator even on failure; offset is left unchanged, so the
                        // next try asks for the same page.
                        finishRefreshing();
                    }

                    @Override
                    public void _onNext(Object o) {
                        handleResult((CommentResult) o);
                    }

                    public void handleResult(CommentResult result) {
                        // An offset of 0 means a full reload, so both groups replace the list.
                        // Because && binds tighter than ||, content exists if either group is
                        // non-empty: an empty wonder list with 3 recent items still hides the
                        // empty view.
                        if (offset == 0) {
                            if (result.wonder != null
                                    && result.wonder.size() != 0
                                    || result.recent != null
                                    && result.recent.size() != 0) {
                                emptyView.setVisibility(View.GONE);
                                commentAdapter.setComments(result.wonder, result.recent);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                commentAdapter.setComments(null, null);
                            }
                        } else {
                            // Later pages append only recent; wonder is read only on the first
                            // page.
                            commentAdapter.addComments(result.recent);
                        }
                        // With pageSize 10, a page of 10 recent items enables load more and a page
                        // of 9 disables it.
                        if (result.recent != null && result.recent.size() >= pageSize) {
                            commentListView.setLoadMoreEnabled(true);
                        } else {
                            commentListView.setLoadMoreEnabled(false);
                        }
                        // Uses the values the server returned: from 10 with size 10 makes the next
                        // request start at 20.
                        offset = result.from + result.size;
                        finishRefreshing();
                    }
                });
    }

    /**
     * If a pull-to-refresh spinner is showing it is stopped; otherwise startLoadMore is called on
     * the list view.
     */
    private void finishRefreshing() {
        if (commentListView.isRefreshing()) {
            commentListView.setRefreshing(false);
        } else {
            commentListView.startLoadMore();
        }
    }

    /**
     * 退出activity
     */
    private void exitActivity() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }

    /**
     * Shows the soft keyboard on the write-comment view; onCreate posts this call when the focus
     * extra is true.
     */
    final void clearInput() {
        writeCommentView.showKeyboard();
    }

    @Override
    public void onRefresh() {
        // Resetting offset makes handleResult take the replace branch instead of appending.
        offset = 0;
        loadComments();
    }

    @Override
    public int getSourceType() {
        return 1;
    }

    @Override
    public View getAnchorView() {
        return findViewById(R.id.dim);
    }

    @Override
    public void onLoadMore() {
        // Keeps the current offset, so the next page is requested and appended.
        loadComments();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 together with result 1001 triggers a full reload from offset 0.
        if (requestCode == 100 && resultCode == 1001) {
            offset = 0;
            loadComments();
        }
        // Request code 1 is the one CommentPreviewActivity.start uses. Its onFinish returns the
        // chosen image under "path".
        if (requestCode == 1) {
            String path = data.getStringExtra("path");
            writeCommentView.setImagePath(path);
        }
    }

    @Subscribe
    public void onCommentAdded(CommentHolder holder) {
        // A comment posted over EventBus is added without a reload, and the empty view is hidden
        // because the list now has content.
        commentAdapter.addComment(holder.comment);
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);

        // 读取传递的数据
        Intent intent = getIntent();
        // Keys match those written by start.
        docId = intent.getStringExtra("docId");
        title = intent.getStringExtra("title");
        focusComment = intent.getBooleanExtra("focus", false);

        initViews();
        setupToolbar();
        commentListView.startRefreshDelayed();
        if (focusComment) {
            // Posted to the decor view, so the keyboard is requested only after onCreate has
            // returned.
            getWindow().getDecorView().post(() -> clearInput());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through exitActivity so the slide-out animation runs; returning true
        // consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onPictureReady(StringHolder event) {
        // A path posted over EventBus is attached to the comment box, as is the path returned by
        // the preview screen in onActivityResult.
        writeCommentView.setImagePath(event.value);
    }

}
