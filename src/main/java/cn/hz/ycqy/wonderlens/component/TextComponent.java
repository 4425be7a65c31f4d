/*
 * Shows one item's BBCode text as styled HTML with an optional alignment. The hide flag hides or
 * shows the whole component.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.html.FontTagHandler;
import cn.hz.ycqy.wonderlens.util.html.HtmlUtils;

public class TextComponent extends BaseComponent<NodeData.Item> {

    private TextView contentView;
    private int defaultGravity;

    public TextComponent(Context context) {
        super(context);
    }

    @Override
    protected void bind() {
            System.out.println("hide------------->"+item.hide);
        // Hiding acts on rootView, so the whole component drops out of the layout; a later bind
        // with hide false brings it back.
        if(item.hide){
            rootView.setVisibility(View.GONE);
        }else {
            rootView.setVisibility(View.VISIBLE);
            // Empty content leaves the text and gravity from the previous bind unchanged.
            if (!TextUtils.isEmpty(item.contentAsString())) {
                /*
            把BBCode转换成HTML后显示
             */
                String html = HtmlUtils.bbCodeToHtml(item.contentAsString());
                LogUtil.logError("bbCodeStr="+item.contentAsString());
                LogUtil.logError("htmrlStr="+html);
                // FontTagHandler receives the tags that Html.fromHtml does not handle itself.
                contentView.setText(Html.fromHtml(html, null, new FontTagHandler()));

                /*
                    对齐方式
                 */
                if ("center".equals(item.align)) {
                    contentView.setGravity(Gravity.CENTER);
                } else if ("right".equals(item.align)) {
                    contentView.setGravity(Gravity.RIGHT);
                } else {
                    contentView.setGravity(defaultGravity);
                }
            }
        }
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_text, null);
        contentView = (TextView) rootView.findViewById(R.id.tvContent);
        // Read once, before any bind changes it, so a reused view can return to the layout's
        // original gravity.
        defaultGravity = contentView.getGravity();
    }
}
