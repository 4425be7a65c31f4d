/*
 * Shows one action button whose text is the item's content. When the item is not locked, the
 * button can be clicked. A click either opens a detail page or calls the item's check endpoint. An
 * expired result posts a RefreshEvent so the page reloads.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.bean.MessageResult;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.fragment.NodeDetailFragment;
import cn.hz.ycqy.wonderlens.model.RefreshEvent;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

public class TextButtonComponent extends BaseComponent<NodeData.Item> {
    private ButtonLayout actionButton;
    /**
     * Created once and reused across binds.
     */
    private View.OnClickListener clickListener = TextButtonClickListener.create(this);

    public TextButtonComponent(Context context) {
        super(context);
    }

    void handleClick(View view) {
        // A secondaryType of "newpage-text" opens NodeDetailFragment with item.detail and sends no
        // request. Any other value goes to the endpoint.
        if ("newpage-text".equals(item.secondaryType)) {
            NodeDetailFragment.start(context, item.detail);
        } else {
            // This check call sends no request body, unlike the checkbox and switch components.
            // The result is cast to MessageResult.
            callback.create(Api.class)
                    .check(item.checkEndPoint)
                    .compose(LogoUploader.scheduledResult())
                    .subscribe(new ResultSubscriber() {
                        @Override
                        public void _onNext(Object o) {
                            MessageResult result = (MessageResult) o;
                            if (result.expired) {
                                eventBus.post(new RefreshEvent());
                            } else if (!result.accept) {
                            }
                        }
                    });
        }
    }

    @Override
    protected void bind() {
        actionButton.setContentText(item.contentAsString());
        // An unlocked item gets the click action and style 1; a locked item gets style 0.
        if (!item.locked) {
            actionButton.setClickAction(clickListener)
                    .setStyle(1);
        } else {
            actionButton.setStyle(0);
        }
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_text_button, null);
        actionButton = (ButtonLayout) rootView.findViewById(R.id.sbAction);
    }
}
