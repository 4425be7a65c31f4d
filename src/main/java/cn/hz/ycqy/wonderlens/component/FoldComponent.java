/*
 * Shows a titled section whose body opens and closes when the title is tapped. Opening posts a
 * ComponentHolder naming this component on the event bus, and every registered FoldComponent that
 * receives a holder for another component collapses. The body text and photo are filled in on each
 * expand rather than in bind, so bind sets only the title and its click listener.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.model.ComponentHolder;

import org.greenrobot.eventbus.Subscribe;

public class FoldComponent extends BaseComponent<NodeData.Item> {

    private TextView foldTitle;
    private View.OnClickListener titleClickListener = FoldClickListener.create(this);
    private ViewGroup foldContainer;
    private TextView foldText;
    private ImageView foldImage;

    public FoldComponent(Context context) {
        super(context);
    }

    void toggleFold(View view) {

        // GONE means collapsed, so a tap expands; any other visibility collapses.
        if (foldContainer.getVisibility() == View.GONE) {
            setExpanded(true);
        } else {
            setExpanded(false);
        }
    }

    private void setExpanded(boolean expand) {
        if (expand) {
            // Posted before this body is shown so the others close; this component also receives
            // the post but ignores it because the holder names itself.
            eventBus.post(new ComponentHolder(this));
            foldContainer.setVisibility(View.VISIBLE);
            foldTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.fold_back, 0);

            if (TextUtils.isEmpty(item.contentAsString())) {
                foldText.setVisibility(View.GONE);
            } else {
                foldText.setVisibility(View.VISIBLE);
                foldText.setText(item.contentAsString());
            }

            // With a photo, the view height is fixed before loading so the image follows the
            // photo's aspect ratio; without one, the image view is hidden.
            if (item.photo != null) {
                adjustImageHeight();
                foldImage.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(context)
                     .load(item.photo.image)
                     .into(foldImage);
            } else {
                foldImage.setVisibility(View.GONE);
            }

        } else {
            foldContainer.setVisibility(View.GONE);
            foldTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.fold_more, 0);
        }
    }

    /**
     * 图片按宽度缩放.高度另算
     */
    private void adjustImageHeight() {
        // 图片width与文字width相等
        if (item.photo != null) {
            // Height follows the photo's ratio at the title's width, e.g. a 600 px title and a
            // 400x200 photo give 600 * 200 / 400 = 300.
            int h = (int) ((float) foldTitle.getWidth() * item.photo.height / item.photo.width);
            foldImage.setMaxHeight(h);
            foldImage.setMinimumHeight(h);
        }
    }

    @Override
    protected void bind() {
        foldTitle.setText(item.title);
        foldTitle.setOnClickListener(titleClickListener);

    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_fold, null);
        // 内容
        foldText = (TextView) rootView.findViewById(R.id.fold_text);
        // 标题
        foldTitle = (TextView) rootView.findViewById(R.id.fold_title);
        foldImage = (ImageView) rootView.findViewById(R.id.fold_image);
        // 外层容器
        foldContainer = (ViewGroup) rootView.findViewById(R.id.fold_container);
        registerEventBus();
    }

    @Override
    public void onStart() {
        registerEventBus();
    }

    @Override
    public void onStop() {
        unregisterEventBus();
    }

    @Subscribe
    public void onNewFoldExpand(ComponentHolder holder) {
        // 其他折叠component 全都归位.
        if (holder.component != FoldComponent.this) {
            // Collapsing changes only this component's own views, so it has no effect when this
            // section is already closed.
            setExpanded(false);
        }
    }


}
