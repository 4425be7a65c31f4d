/*
 * Shows the item's image and resizes its view once the first layout pass has given it a width. A
 * tap on a "map" item posts its mark points and locations as a LocationList on the event bus. Any
 * other item opens the detail page named by item.detail, or does nothing when that is empty.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.fragment.NodeDetailFragment;
import cn.hz.ycqy.wonderlens.model.LocationList;

public class ImageComponent extends BaseComponent<NodeData.Item> {
    private ImageView imageView;
    private View.OnClickListener clickListener = ImageClickListener.create(this);

    public ImageComponent(Context context) {
        super(context);
    }

    // 事件转发,到 fragment层
    void onImageClick(View view) {
        if ("map".equals(item.secondaryType)) {
            // 通知地图更新位置
            eventBus.post(new LocationList(item.markPoints, item.locations));
        } else {
            if (TextUtils.isEmpty(item.detail)) {
                return;
            }
            NodeDetailFragment.start(context, item.detail);
        }
    }


    // 图片按宽度缩放.高度另算
    private void adjustImageSize() {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // A zero width leaves the layout size untouched, which also avoids dividing by it below.
        if (item.width == 0) {
            return;
        }
        // 缩放.按宽度保持宽高一致.
        if (item.widthRelative == 0) {
            // Full width keeps the image's ratio, e.g. a view 1080 wide and an 800x600 image give
            // 1080 * 600 / 800 = 810.
            int h = (int) ((float) imageView.getWidth() * item.height / item.width);
            layoutParams.height = h;
            // 设置控件高度
            imageView.setLayoutParams(layoutParams);
        } else {
            // 图片比例之类
            float w = imageView.getWidth();
            // 宽度调节
            int cw = (int) (w * item.widthRelative);
            // 按照正常比例 宽低计算
            int ch = cw * item.height / item.width;
            // widthRelative scales the width first, e.g. 0.5 of 1080 is 540, and the height keeps
            // the ratio: 540 * 600 / 800 = 405.
            layoutParams.width = cw;
            layoutParams.height = ch;
            // 设置控件高度
            imageView.setLayoutParams(layoutParams);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener removes itself first, so the resize runs once and later layout passes,
            // including the one the resize triggers, skip it.
            imageView.getViewTreeObserver()
                     .removeOnGlobalLayoutListener(this);
            adjustImageSize();
        }
    };

    @Override
    protected void bind() {
        com.bumptech.glide.Glide.with(context)
             .load(item.image)
             .into(imageView);
        imageView.setOnClickListener(clickListener);
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) LayoutInflater.from(context)
                                             .inflate(R.layout.component_image, parent, false);
        imageView = (ImageView) rootView.findViewById(R.id.ivBackground);
        // 布局完成后按宽度调整尺寸
        imageView.getViewTreeObserver()
                 .addOnGlobalLayoutListener(layoutListener);

    }


}
