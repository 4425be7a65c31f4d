/*
 * Renders a chest item as one row per treasure, each row inflated from a shared layout and filled
 * from that treasure's fields. A treasure with a check endpoint gets an action button whose tag
 * carries that endpoint. Tapping the button sends a check request through the Api service and, on
 * success, posts a ChestCheckedEvent on the component's event bus. createView must run before
 * bind, because bind adds its rows to rootView.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.NetworkClient;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.bean.MessageResult;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.event.ChestCheckedEvent;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

/**
 * 宝箱组件
 */
public class ChestComponent extends BaseComponent<NodeData.Item> {

    public ChestComponent(Context context) {
        super(context);
    }

    //region view
    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_chest, null);
    }

    @Override
    protected void bind() {
        // A null or empty treasure list returns before removeAllViews, so any rows from an earlier
        // bind stay on screen.
        if (null == item.treasure) {
            return;
        }
        int count = item.treasure.size();
        if (count == 0) {
            return;
        }
        // Rows are rebuilt on every bind, and clearing first keeps a rebind from appending
        // duplicates; a list of three treasures yields three rows in list order.
        rootView.removeAllViews();
        for (int i = 0; i < count; i++) {
            addTreasureView(rootView, item.treasure.get(i));
        }
    }

    /**
     * 宝藏视图
     */
    private class TreasureViewHolder {
        ImageView icon;
        ButtonLayout actionButton;
        TextView titleView;
        TextView quantityView;
        TextView descriptionView;
        TextView rightTextView;
    }

    /**
     * The row is added to the parent before its fields are filled, and no holder is kept after
     * this method, so later changes need a fresh bind.
     */
    private void addTreasureView(ViewGroup parent, NodeData.Treasure treasure) {
        View v = View.inflate(context, R.layout.component_treasure_item, null);
        parent.addView(v);
        TreasureViewHolder holder = new TreasureViewHolder();
        holder.icon = (ImageView) v.findViewById(R.id.ivIcon);
        holder.actionButton = (ButtonLayout) v.findViewById(R.id.sbAction);
        holder.titleView = (TextView) v.findViewById(R.id.tvTitle);
        holder.quantityView = (TextView) v.findViewById(R.id.tvQuantity);
        holder.descriptionView = (TextView) v.findViewById(R.id.tvDes);
        holder.rightTextView = (TextView) v.findViewById(R.id.tvRight);

        com.bumptech.glide.Glide.with(context).load(treasure.icon).into(holder.icon);
        holder.titleView.setText(treasure.title);

        // 宝藏数量
        if (treasure.quantity != 0) {
            holder.quantityView.setVisibility(View.VISIBLE);
            holder.quantityView.setText("x" + treasure.quantity);
        }
        else {
            holder.quantityView.setVisibility(View.GONE);
        }

        // 宝藏描述
        if (TextUtils.isEmpty(treasure.description)) {
            holder.descriptionView.setVisibility(View.GONE);
        }
        else {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(treasure.description);
        }

        // 操作按钮
        if (TextUtils.isEmpty(treasure.checkEndPoint)) {
            holder.actionButton.setVisibility(View.GONE);
        }
        else {
            // The endpoint is stored on the button itself so the single shared clickListener can
            // tell which treasure was tapped.
            holder.actionButton.setTag(treasure.checkEndPoint);
            holder.actionButton.setContentText(treasure.buttonContent);
            // There are three cases: an already clicked treasure gets style 4 and no click action;
            // an unlocked one gets the click action and style 1; a locked, unclicked one gets
            // neither.
            if (treasure.buttonClicked) {
                holder.actionButton.setStyle(4);
            } else if (!treasure.buttonLocked) {
                holder.actionButton.setClickAction(clickListener).setStyle(1);
            }
        }

        // 右侧文字
        if (!TextUtils.isEmpty(treasure.rightSideText)) {
            holder.rightTextView.setVisibility(View.VISIBLE);
            holder.rightTextView.setText(treasure.rightSideText);
        }
    }
    //endregion

    //region Click
    /**
     * 点击监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onActionClicked(v);
        }
    };

    /**
     * 操作按钮点击
     */
    private void onActionClicked(final View v) {
        final ButtonLayout button = (ButtonLayout) v;
        // Style 2 is set before the request and switched back to 1 only on error, so a failed
        // check leaves the button tappable again, while on success the style stays at 2 here.
        button.setStyle(2);
        String endPoint = (String) button.getTag();
        // A new Api proxy is created from NetworkClient's Retrofit on every click.
        Api api = NetworkClient.getRetrofit(context).create(Api.class);
        api.check(endPoint).compose(LogoUploader.<MessageResult>scheduledResult()).subscribe(new ResultSubscriber<MessageResult>() {

            @Override
            public void _onError(int code, String message) {
                super._onError(code, message);
                button.setStyle(1);
            }

            @Override
            public void _onNext(MessageResult data) {
                onSuccess(data);
            }

            public void onSuccess(MessageResult data) {
                // Success only posts the event on the component's eventBus; nothing in this class
                // changes the treasure data itself.
                ChestComponent.this.eventBus.post(new ChestCheckedEvent());
            }
        });
    }
    //endregion
}
