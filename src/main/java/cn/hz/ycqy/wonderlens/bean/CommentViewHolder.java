/*
 * Builds and fills the view for one comment, including up to two nested reply views. The
 * constructor inflates the layout and caches its child views, colors and the image pattern;
 * initData must then be called before the other methods, because setFavor and the like listener
 * read the commentBean it sets. initData turns the content into HTML, moves the first embedded
 * image into a separate image view and shows the remaining text. Tapping like updates the count on
 * screen first and then reports it to the server; tapping the image opens a full-screen preview.
 */
package cn.hz.ycqy.wonderlens.bean;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.ImagePreviewActivity;
import cn.hz.ycqy.wonderlens.api.CommentApi;
import cn.hz.ycqy.wonderlens.util.AppUtils;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.util.html.FontTagHandler;
import cn.hz.ycqy.wonderlens.util.html.HtmlUtils;

import com.bumptech.glide.Glide;
import com.tendcloud.tenddata.TCAgent;

import retrofit2.Retrofit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentViewHolder {
    /**
     * Reused for each nested reply holder and for image loading and preview start.
     */
    public Context context;
    //评论对应的实体类
    public CommentBean commentBean;
    //评论对应的布局
    public View view;
    //头像
    public ImageView ivLogo;
    //用户名
    public TextView tvName;
    //赞的数目
    public TextView tvPraiseCount;
    //点赞
    public ImageView ivPraise;
    //评论
    public TextView tvComment;
    //背景图片
    public ImageView ivImage;
    //时间
    public TextView tvTime;
    //操作
    public ImageView ivAction;
    //分割线
    public View divideView;
    //评论下的评论布局
    public RelativeLayout ccLayout;
    //评论下的评论内容容器
    public LinearLayout ccContainer;
    //显示更多评论
    public TextView tvMore;
    //选中蓝色
    private int colorBlue;
    //没选中灰色
    private int colorGray;
    //蓝色滤镜
    private PorterDuffColorFilter blueFilter;
    //显示更多评论的文字内容
    private String formatMoreComment;
    //获取评论内容中的图片地址
    private Pattern pattern;
    /**
     * Matches an img tag and captures its src value, in single or double quotes, as group 1.
     */
    public static final String regex = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
    //html标签处理器
    private FontTagHandler fontTagHandler;
    //网络请求对象
    public Retrofit retrofit;
    //文档id
    private String docId;

    /**
     * 构造方法
     *
     * @param context             上下文
     * @param retrofit            网络请求对象
     */
    public CommentViewHolder(Context context, Retrofit retrofit) {
        this.context = context;
        this.retrofit = retrofit;
        Resources res = context.getResources();
        colorBlue = res.getColor(R.color.primary);
        colorGray = res.getColor(R.color.text_gray);
        blueFilter = new PorterDuffColorFilter(colorBlue, PorterDuff.Mode.SRC_IN);
        formatMoreComment = context.getString(R.string.format_more_comment);

        // Inflated with no parent; the caller attaches view to its own container, as initData does
        // for replies.
        view = View.inflate(context, R.layout.component_comment_item, null);
        ivLogo = (ImageView) view.findViewById(R.id.ivLogo);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvPraiseCount = (TextView) view.findViewById(R.id.tvPraiseCount);
        ivPraise = (ImageView) view.findViewById(R.id.ivPraise);
        tvComment = (TextView) view.findViewById(R.id.tvComment);
        ivImage = (ImageView) view.findViewById(R.id.ivBackground);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        ivAction = (ImageView) view.findViewById(R.id.ivAction);
        divideView = view.findViewById(R.id.divideView);
        ccLayout = (RelativeLayout) view.findViewById(R.id.ccLayout);
        ccContainer = (LinearLayout) view.findViewById(R.id.ccContainer);
        tvMore = (TextView) view.findViewById(R.id.tvMore);
        //图片点击事件
        ivImage.setOnClickListener(imageClickListener);
        //匹配内容中的图片url
        pattern = Pattern.compile(regex);
        fontTagHandler = new FontTagHandler();
    }

    /**
     * 初始化赋值
     * @param docId   文档id
     * @param comment 评论内容
     * @param clickListener  评论点击事件
     * @param main    是否时最上层的评论
     */
    public void initData(String docId, CommentBean comment, View.OnClickListener clickListener, boolean main) {
        this.commentBean = comment;
        this.docId = docId;
        // Nested reply holders pass null here, so they get neither a tag nor a click handler.
        if (clickListener != null) {
            view.setTag(comment);
            view.setOnClickListener(clickListener);
        }
        //是否显示点赞
        if (main) {
            ivPraise.setVisibility(View.VISIBLE);
            tvPraiseCount.setVisibility(View.VISIBLE);
            //保证未点击无点赞
            if (!comment.favored) {
                ivPraise.setTag(this);
                ivPraise.setOnClickListener(favorListener);
                tvPraiseCount.setTag(this);
                tvPraiseCount.setOnClickListener(favorListener);
            }
        } else {
            ivPraise.setVisibility(View.GONE);
            tvPraiseCount.setVisibility(View.GONE);
        }
        User user = comment.user;
        //用户头像
        Glide.with(context).load(user.logo).into(ivLogo);
        tvName.setText(String.valueOf(user.nickname));//用户名
        setFavor();//赞的图样
        String html = HtmlUtils.bbCodeToHtml(comment.content);//评论内容
        // Only the first img tag is taken out; any later ones stay in the text.
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            String imageTag = matcher.group();
            // Removing the line break in front of the image as well keeps a blank line from being
            // left behind; for example "hi<br/><img src='a.png'>" becomes "hi", with a.png loaded
            // into ivImage.
            int startIndex = html.indexOf("<br/>" + imageTag);
            if (startIndex >= 0) {
                html = html.replace("<br/>" + imageTag, "");
            } else {
                html = html.replace(imageTag, "");
            }
            ivImage.setVisibility(View.VISIBLE);
            // The whole tag is stored so the preview screen can get it from the view's tag.
            ivImage.setTag(R.id.holder, imageTag);
            String imageUrl = matcher.group(1);//图片地址
            if (!TextUtils.isEmpty(imageUrl)) {
                ivImage.setTag(R.id.holder, imageTag);
                Glide.with(context).load(imageUrl).into(ivImage);
            }
        } else {
            ivImage.setVisibility(View.GONE);
        }
        // A zero-width joiner alone counts as empty, so the text view is hidden rather than shown
        // blank.
        if (TextUtils.isEmpty(html) || html.equals("&zwj;")) {//无有效评论内容
            tvComment.setVisibility(View.GONE);
        } else {
            tvComment.setVisibility(View.VISIBLE);
            tvComment.setText(Html.fromHtml(html, null, fontTagHandler));
        }
        tvTime.setText(AppUtils.formatTimeAgo(comment.ts));
        ccContainer.removeAllViews();
        // The count is recomputed from the replies list, replacing any value the server sent.
        comment.replyCount = comment.replies == null ? 0 : comment.replies.size();
        if (comment.replyCount == 0) {//若无回复评论,便隐藏回复布局
            ccLayout.setVisibility(View.GONE);
        } else {//显示回复内容
            ccLayout.setVisibility(View.VISIBLE);
            // For example, 5 replies create 2 nested holders here and then show the more-comments
            // text formatted with 5.
            for (int i = 0; i < 2 && i < comment.replyCount; i++) {//最多显示两条评论
                CommentViewHolder holder = new CommentViewHolder(context, retrofit);
                ccContainer.addView(holder.view);
                holder.initData(docId, comment.replies.get(i), null, false);
            }
            if (comment.replyCount > 2) {//显示更多评论
                tvMore.setVisibility(View.VISIBLE);
                tvMore.setText(String.format(formatMoreComment, comment.replyCount));
            } else {
                tvMore.setVisibility(View.GONE);
            }
        }
    }

    //点赞点击事件
    private View.OnClickListener favorListener = v -> {
        // Marks the comment liked and raises the count before the request is sent, so the screen
        // does not wait for the server; the response body is ignored.
        if (!commentBean.favored) {
            TCAgent.onEvent(context, "page_like");
            commentBean.favored = true;
            commentBean.favorCount++;
            setFavor();
            //发送给服务器
            CommentApi commentApi = retrofit.create(CommentApi.class);
            // The request sends the document id stored by initData together with this comment's
            // id.
            commentApi.commentFavor(new RequestBodyBuilder()
                    .put("docId", docId)
                    .put("commentId", commentBean.id).toBody()
            ).compose(LogoUploader.scheduledResult()).subscribe(new ResultSubscriber<Object>() {
                @Override
                public void _onNext(Object json) {
                }
            });
        }
    };

    /**
     * Counts above 9999 are capped in display: 10000 shows "9999+", while 9999 shows "9999". A
     * liked comment shows in blue; otherwise the icon filter is cleared and the count is gray.
     */
    public void setFavor() {
        if (commentBean.favorCount > 9999) {
            tvPraiseCount.setText("9999+");
        } else {
            tvPraiseCount.setText(String.valueOf(commentBean.favorCount));
        }
        if (commentBean.favored) {
            ivPraise.setColorFilter(blueFilter);
            tvPraiseCount.setTextColor(colorBlue);
        } else {
            ivPraise.setColorFilter(null);
            tvPraiseCount.setTextColor(colorGray);
        }
    }

    //图片点击事件
    private View.OnClickListener imageClickListener = v -> {
        // Passes the stored img tag plus the image's on-screen position and size so the preview
        // can start from the image's current place.
        Bundle bundle = new Bundle();
        bundle.putString("html", (String) v.getTag(R.id.holder));
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        bundle.putInt("x", location[0]);
        bundle.putInt("y", location[1]);
        bundle.putInt("width", v.getWidth());
        bundle.putInt("height", v.getHeight());
        ImagePreviewActivity.start(context, bundle);
    };

    /**
     * Shows the action icon and attaches the given handler; it is hidden unless this is called.
     */
    public void showAction(View.OnClickListener listener) {
        ivAction.setVisibility(View.VISIBLE);
        ivAction.setOnClickListener(listener);
    }
}
