/*
 * Shows two text buttons side by side, each opening a node detail screen. createView wires both
 * buttons to one click listener once. bind fills in their text and stores each button's detail
 * string in its tag, and the click handler reads that tag back.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.fragment.NodeDetailFragment;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 双文字按钮组件
 *
 */
public class DoubleButtonComponent extends BaseComponent<NodeData.Item> {

    private ButtonLayout button1;
    private ButtonLayout button2;

    public DoubleButtonComponent(Context context) {
        super(context);
    }

    //region View

    @Override
    protected void bind() {
        List<NodeData.ButtonContent> buttonContents = item.getContent(new TypeToken<List<NodeData.ButtonContent>>() {
        });
        // The content must parse to exactly two entries; otherwise bind returns and both buttons
        // keep their previous text and tag.
        if (null == buttonContents || 2 != buttonContents.size()) {
            return;
        }

        NodeData.ButtonContent content = buttonContents.get(0);
        button1.setContentText(content.content);
        button1.setTag(content.detail);

        content = buttonContents.get(1);
        button2.setContentText(content.content);
        button2.setTag(content.detail);
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_double_button, null);
        button1 = (ButtonLayout) rootView.findViewById(R.id.sbAction1);
        button1.setClickAction(clickListener).setStyle(1);
        button2 = (ButtonLayout) rootView.findViewById(R.id.sbAction2);
        button2.setClickAction(clickListener).setStyle(1);
    }
    //endregion

    //region Click
    /**
     * 点击监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onDetailClicked(v);
        }
    };

    /**
     * 详情点击处理
     */
    private void onDetailClicked(View v) {
        // The tag holds the detail string set in bind; until bind succeeds, this class does not
        // set it.
        String detail = (String) v.getTag();
        NodeDetailFragment.start(context, detail);
    }
    //endregion
}
