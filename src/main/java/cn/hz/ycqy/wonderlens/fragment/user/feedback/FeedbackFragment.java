/*
 * Builds the help-and-feedback screen from two lists fetched from the feedback API. Categories
 * fill the first container and posts fill the second, each row a TextView followed by a 1dp
 * divider. createView starts both loads and, if no feedback user id is stored, a request that
 * creates one and saves its id to PrefsStore. Each row carries its bean as the view tag. onClick
 * uses the tag's type to open SubmitFeedbackFragment with the category title, or
 * ArticleDetailFragment with the post's title and content.
 */
package cn.hz.ycqy.wonderlens.fragment.user.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.RequestBody;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.api.FeedbackApi;
import cn.hz.ycqy.wonderlens.bean.feedback.FBUser;
import cn.hz.ycqy.wonderlens.bean.feedback.FBUserObj;
import cn.hz.ycqy.wonderlens.bean.feedback.FeedbackCate;
import cn.hz.ycqy.wonderlens.bean.feedback.FeedbackCateListObj;
import cn.hz.ycqy.wonderlens.bean.feedback.Post;
import cn.hz.ycqy.wonderlens.bean.feedback.PostListObj;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.PrefsStore;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.util.ViewUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {
    public static String TAG = "帮助与反馈";
    LinearLayout cateContainer;
    LinearLayout postContainer;

    /**
     * Builds a white row with 16dp horizontal and 14dp vertical padding and the more drawable on
     * the right. The FeedbackCate tag is what lets onClick tell category rows from post rows.
     */
    private TextView createCategoryView(FeedbackCate cate) {
        int verticalPadding = ViewUtils.dp2px(context, 14);
        int horizontalPadding = ViewUtils.dp2px(context, 16);

        TextView textView = new TextView(context);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more, 0);
        textView.setTextColor(getResources().getColor(R.color.text_black));
        textView.setTextSize(14);
        textView.setTag(cate);
        textView.setText(cate.agent_title);
        textView.setOnClickListener(this);
        return textView;
    }

    /**
     * Builds a row that looks like a category row but is tagged with the Post, which sends its
     * clicks to the article branch of onClick.
     */
    private TextView createPostView(Post post) {
        int verticalPadding = ViewUtils.dp2px(context, 14);
        int horizontalPadding = ViewUtils.dp2px(context, 16);

        TextView textView = new TextView(context);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more, 0);
        textView.setTextColor(getResources().getColor(R.color.text_black));
        textView.setTextSize(14);
        textView.setTag(post);
        textView.setText(post.title);
        textView.setOnClickListener(this);
        return textView;
    }

    /**
     * A stored id of 0 counts as no feedback user, so createUser runs. Any non-zero id skips the
     * request.
     */
    private void ensureUser() {
        int userId = PrefsStore.getInstance(context).getInt("fbUserId");
        if (userId == 0) {
            createUser();
        }
    }

    /**
     * Rows are appended without clearing the container. Each createView inflates fresh containers,
     * so every layout gets one set of rows per response.
     */
    private void showCategories(FeedbackCateListObj list) {

        // list.ticket_fields must be non-null here, or the loop throws NullPointerException.
        for (FeedbackCate cate : list.ticket_fields) {
            TextView cateView = createCategoryView(cate);
            View dividerView = createDivider();
            cateContainer.addView(cateView);
            cateContainer.addView(dividerView);
        }

    }

    private void showPosts(PostListObj list) {
        for (Post post : list.posts) {
            TextView cateView = createPostView(post);
            View dividerView = createDivider();
            postContainer.addView(cateView);
            postContainer.addView(dividerView);
        }
    }

    /**
     * The FBUser email is built from the wid and a fixed domain. Gson serialises the user, and the
     * JSON is parsed back into a JSONObject so RequestBodyBuilder nests it under "user". If that
     * parse throws JSONException, the exception is only printed and no request is sent.
     */
    private void createUser() {

        try {
            FBUser user = new FBUser();
            user.email = CustomApplication.getWid() + "@vendor.example";

            RequestBody body = new RequestBodyBuilder()
                    .put("user", new JSONObject(new Gson().toJson(user))).toBody();

            // Only _onNext is overridden. If creation fails, no id is stored, and ensureUser tries
            // again the next time the view is created.
            serviceProvider.create(FeedbackApi.class).createUser(body).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new ResultSubscriber() {
                @Override
                public void _onNext(Object data) {
                    FBUserObj userObj = (FBUserObj) data;
                    saveUserId(userObj);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadCategories() {
        // The request runs on the io scheduler and results arrive on the Android main thread,
        // which the view additions in showCategories require.
        serviceProvider.create(FeedbackApi.class).getCate().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new ResultSubscriber() {
            @Override
            public void _onNext(Object data) {

                FeedbackCateListObj list = (FeedbackCateListObj) data;
                showCategories(list);
            }

            // Logs the list, then forwards it to the fragment's own method of the same name. The
            // qualified call is required: an unqualified one inside this subscriber would resolve
            // to this helper and recurse.
            private void showCategories(FeedbackCateListObj list) {
                LogUtil.logError("Feedback:" + list);
                FeedbackFragment.this.showCategories(list);
            }
        });
    }

    private View createDivider() {
        View view = new View(context);
        // -1 is LayoutParams.MATCH_PARENT, so the divider spans the container's width at 1dp high.
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, ViewUtils.dp2px(context, 1)));
        view.setBackgroundColor(getResources().getColor(R.color.secondary));
        return view;
    }

    private void loadPosts() {
        serviceProvider.create(FeedbackApi.class).getPosts().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new ResultSubscriber() {
            @Override
            public void _onNext(Object data) {
                PostListObj list = (PostListObj) data;
                showPosts(list);
            }

            // Qualified for the same reason as in loadCategories: an unqualified call here would
            // resolve to this helper itself.
            private void showPosts(PostListObj list) {
                FeedbackFragment.this.showPosts(list);
            }
        });
    }

    public static FeedbackFragment newInstance(Bundle args) {
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent) {
        rootView = inflater.inflate(R.layout.fragment_feedback_cate, parent, false);
        cateContainer = (LinearLayout) rootView.findViewById(R.id.container1);
        postContainer = (LinearLayout) rootView.findViewById(R.id.container2);
        loadCategories();
        loadPosts();
        ensureUser();
    }

    @Override
    public void onClick(View v) {
        // Any tag that is not a FeedbackCate is treated as a Post. The cast would throw if another
        // view ever used this listener with a different tag.
        if (v.getTag() instanceof FeedbackCate) {
            FeedbackCate cate = (FeedbackCate) v.getTag();
            Bundle arguments = new Bundle();
            arguments.putString("title", cate.agent_title);
            ((BaseFragmentActivity) getActivity())
                    .replaceFragment(SubmitFeedbackFragment.class, arguments);
        } else {
            Post post = (Post) v.getTag();
            Bundle args = new Bundle();
            args.putString("title", post.title);
            args.putString("content", post.content);
            ((BaseFragmentActivity) getActivity())
                    .replaceFragment(ArticleDetailFragment.class, args);
        }
    }

    /**
     * A null response is skipped. Otherwise user.user.id is stored under "fbUserId", the key that
     * ensureUser reads.
     */
    private void saveUserId(FBUserObj user) {
        if (user != null) {
            PrefsStore.getInstance(context).putInt("fbUserId", user.user.id);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
