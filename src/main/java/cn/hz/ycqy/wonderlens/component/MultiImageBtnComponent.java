/*
 * Renders a hint plus up to two image buttons taken from the item's body list, and sends a check
 * request when one is tapped. bind fills each button, stores its MultiImageBtnItem as the view tag
 * and attaches one shared listener. That listener calls onButtonClick, which reads the tag back
 * and calls check with the button's endpoint. An expired result posts a RefreshEvent on the event
 * bus. createView must run before bind.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.bean.MessageResult;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.model.RefreshEvent;

public class MultiImageBtnComponent extends BaseComponent<NodeData.Item> {

    private TextView content;

    View firstButton;
    View secondButton;

    TextView firstContent;
    TextView secondContent;
    ImageView firstImage;
    ImageView secondImage;

    /**
     * Tints with the primary color in SRC_IN mode, which keeps the image's alpha shape but
     * replaces its colors; it is applied only to buttons marked clicked.
     */
    ColorFilter selectedFilter;

    /**
     * One listener serves both buttons; the tag on the clicked view tells them apart.
     */
    private View.OnClickListener clickListener = MultiImageBtnClickListener.create(this);

    public MultiImageBtnComponent(Context context) {
        super(context);
        selectedFilter = new PorterDuffColorFilter(context.getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_IN);
    }

    void onButtonClick(View view) {
        // The tag is set in bind, so a click only reaches here for a button that bind has filled.
        NodeData.MultiImageBtnItem item = (NodeData.MultiImageBtnItem) view.getTag();
        // The request carries no body, only the endpoint from the tapped button.
        callback.create(Api.class)
                .check(item.checkEndPoint)
                .compose(LogoUploader.<MessageResult>scheduledResult())
                .subscribe(new ResultSubscriber<MessageResult>() {
                    @Override
                    public void _onNext(MessageResult response) {
                        handleResult(response);
                    }

                    public void handleResult(MessageResult result) {
                        // An expired result triggers a RefreshEvent; other outcomes leave the view
                        // as it is.
                        if (result.expired) {
                            eventBus.post(new RefreshEvent());
                        }
                        else if (!result.accept) {
                        }
                    }
                });
    }

    @Override
    protected void bind() {
        content.setText(item.hint);
        boolean clicked;
        // A null or empty body leaves both buttons untouched. bind only ever makes buttons visible
        // and never hides one, so their default visibility comes from the layout.
        if (item.body != null) {
            int size = item.body.size();
            if (size != 0) {
                NodeData.MultiImageBtnItem btnItem = item.body.get(0);
                if (btnItem != null) {
                    firstButton.setVisibility(View.VISIBLE);
                    firstContent.setText(btnItem.content);
                    clicked = btnItem.clicked;
                    // Passing null clears any tint from an earlier bind, so an unclicked button
                    // shows the plain image.
                    firstImage.setColorFilter(clicked ? selectedFilter : null);
                    com.bumptech.glide.Glide.with(context).load(btnItem.image).into(firstImage);
                    firstButton.setTag(btnItem);
                    firstButton.setOnClickListener(clickListener);
                }
                // Entries past index 1 are ignored, and a null entry at either index skips just
                // that button.
                if (size > 1) {
                    btnItem = item.body.get(1);
                    if (btnItem != null) {
                        secondButton.setVisibility(View.VISIBLE);
                        secondContent.setText(btnItem.content);
                        clicked = btnItem.clicked;
                        secondImage.setColorFilter(clicked ? selectedFilter : null);
                        com.bumptech.glide.Glide.with(context).load(btnItem.image).into(secondImage);
                        secondButton.setTag(btnItem);
                        secondButton.setOnClickListener(clickListener);
                    }
                }
            }
        }
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_multi_image_btn, null);
        content = (TextView) rootView.findViewById(R.id.tvContent);
        firstButton = rootView.findViewById(R.id.fold_btn_1);
        secondButton = rootView.findViewById(R.id.fold_btn_2);
        firstContent = (TextView) rootView.findViewById(R.id.fold_content_1);
        secondContent = (TextView) rootView.findViewById(R.id.fold_content_2);
        firstImage = (ImageView) rootView.findViewById(R.id.fold_image_1);
        secondImage = (ImageView) rootView.findViewById(R.id.fold_image_2);
    }
}
