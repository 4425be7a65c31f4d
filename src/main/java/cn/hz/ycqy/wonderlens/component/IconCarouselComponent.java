/*
 * Shows a row of statistics, each a circle-cropped icon with its text, read from the item's
 * content as a list of Statistic entries. bind clears the row and rebuilds it, so a rebind does
 * not stack old entries, and a null or empty list leaves the row empty. A spacer view frames the
 * entries on each side, and all entries share one listener whose clicks do nothing.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.CropCircleTransformation;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeData;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 图标接口Component
 */

public class IconCarouselComponent extends BaseComponent<NodeData.Item> {

    private LinearLayout container;
    private View.OnClickListener itemClickListener = EmptyClickListener.getInstance();

    public IconCarouselComponent(Context context) {
        super(context);
    }

    /**
     * Inflates one entry and attaches it to the parent before filling it, then loads the icon
     * through Glide with a circle crop and sets the shared click listener.
     */
    private void addStatisticItem(ViewGroup parent, NodeData.Statistic data) {
        View itemView = View.inflate(context, R.layout.component_icon_carousel_item, null);
        parent.addView(itemView);
        ImageView iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        TextView contentText = (TextView) itemView.findViewById(R.id.tvContent);
        com.bumptech.glide.Glide.with(context)
             .load(data.image)
             .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(context)})
             .into(iconView);
        contentText.setText(data.content);
        itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Target of EmptyClickListener; taps on entries are accepted but have no effect.
     */
    final static void onEmptyClick(View view) {
    }

    @Override
    protected void bind() {
        // 内容
        container.removeAllViews();
        // The anonymous TypeToken subclass carries the generic list type, so the content can be
        // converted into Statistic objects.
        List<NodeData.Statistic> list = item.getContent(new TypeToken<List<NodeData.Statistic>>() {
        });
        if (list == null) {
            // 没得数据 不显示
            return;
        }

        int length;
        if ((length = list.size()) == 0) {
            // 没得数据 不显示
            return;
        }

        // 左右加padding.
        View spaceLeft = View.inflate(context, R.layout.component_icon_carousel_space, null);
        container.addView(spaceLeft);

        for (int i = 0; i < length; i++) {
            addStatisticItem(container, list.get(i));
        }

        View spaceRight = View.inflate(context, R.layout.component_icon_carousel_space, null);
        container.addView(spaceRight);
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_icon_carousel, null);

        // 内容
        container = (LinearLayout) rootView.findViewById(R.id.contentLayout);
    }
}
