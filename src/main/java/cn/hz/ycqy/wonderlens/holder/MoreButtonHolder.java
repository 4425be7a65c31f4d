/*
 * Binds a section to a tappable row made of an optional rounded icon, a text and an optional
 * divider line. bindContent saves the section's click function with its parameters flattened from
 * the child. A tap on the content area posts a ("button_more", content) pair and then that
 * function on the event bus, and does nothing when the section has no function.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.PageData;
import cn.hz.ycqy.wonderlens.model.OrderedStringPair;
import cn.hz.ycqy.wonderlens.widget.CornerTransform;

public class MoreButtonHolder extends BaseViewHolder {
    private RelativeLayout contentLayout;
    private ImageView iconView;
    private TextView contentText;
    private View lineView;
    private CornerTransform cornerTransform;
    private PageData.Function function;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleMoreClick(v);
        }
    };

    public MoreButtonHolder(View itemView) {
        super(itemView);

        contentLayout = (RelativeLayout) itemView.findViewById(R.id.contentLayout);
        contentLayout.setOnClickListener(clickListener);

        iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        contentText = (TextView) itemView.findViewById(R.id.tvContent);
        lineView = itemView.findViewById(R.id.lineView);

        // Created once and reused by every icon load, which rounds all four corners.
        cornerTransform = new CornerTransform(context, CornerTransform.CornerType.ALL);
    }

    /**
     * Both posts depend on function being non-null, so a section without a click function sends no
     * event at all, not even the pair.
     */
    private void handleMoreClick(View view) {
        if (function != null) {
            eventBus.post(new OrderedStringPair("button_more", section.contentAsString()));
            eventBus.post(function);
        }
    }

    @Override
    protected void bindContent() {
        // function is replaced on every bind, including with null, so a reused holder never keeps
        // the previous section's action.
        function = section.getOnClick();
        if (function != null) {
            function.flatParamList(section.getChild());
        }

        String iconUrl = section.getIcon();
        if (TextUtils.isEmpty(iconUrl)) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(context)
                 .load(iconUrl)
                 .bitmapTransform(new com.bumptech.glide.load.Transformation[]{cornerTransform})
                 .into(iconView);
        }

        contentText.setText(section.contentAsString());

        boolean hasBorder = section.getBorder();
        // Without a border the line is INVISIBLE rather than GONE, so it keeps its space and the
        // row height stays the same.
        if (hasBorder) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.INVISIBLE);
        }
    }
}
