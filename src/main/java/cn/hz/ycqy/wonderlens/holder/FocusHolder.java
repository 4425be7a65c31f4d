/*
 * Shows a section's text, converted from bbcode-style markup to HTML and styled with a custom font
 * tag handler, and aligns it within a RelativeLayout. The node id stored as the item's tag during
 * binding is read back on click and used as the media id to open FocusActivity, and the click is
 * reported through TCAgent.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.activity.FocusActivity;
import cn.hz.ycqy.wonderlens.util.html.FontTagHandler;
import cn.hz.ycqy.wonderlens.util.html.HtmlUtils;

import com.tendcloud.tenddata.TCAgent;

public class FocusHolder extends BaseViewHolder {
    private TextView contentView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleFocusClick(v);
        }
    };

    public FocusHolder(View itemView) {
        super(itemView);

        contentView = (TextView) itemView.findViewById(R.id.tvContent);

        itemView.setOnClickListener(clickListener);
    }

    private void handleFocusClick(View v) {
        // The tag is the node id set in bindContent, cast to Integer and unboxed.
        // FocusActivity.start receives it along with the section title and the constant 4.
        int mediaId = (Integer) v.getTag();

        TCAgent.onEvent(context, "page_focus");

        FocusActivity.start(context, mediaId, section.getTitle(), 4);
    }

    @Override
    protected void bindContent() {
        // The node id is stored on the item view so that the click listener, which is shared by
        // every bind, reads the id of the section bound most recently.
        itemView.setTag(section.getNodeId());

        String text = section.contentAsString();
        String align = section.getAlign();

        // Null or empty text is set to "" explicitly so that a reused holder does not keep text
        // from an earlier section.
        if (TextUtils.isEmpty(text)) {
            contentView.setText("");
        } else {
            // Html.fromHtml gets no image getter, so image tags get no drawable, and unknown tags
            // are handed to FontTagHandler.
            text = HtmlUtils.bbCodeToHtml(text);
            CharSequence cs = Html.fromHtml(text, null, new FontTagHandler());
            contentView.setText(cs);
        }

        // Rules from an earlier binding are cleared; null, empty or "center" then adds no rule.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        if (!TextUtils.isEmpty(align) && !"center".equals(align)) {
            if ("left".equals(align)) {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if ("right".equals(align)) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        }
        contentView.setLayoutParams(params);
    }
}
