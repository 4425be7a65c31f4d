/*
 * Shows a locked item's icon, title and description from a NodeData.Item, loading the icon with
 * Glide. When the item gives a positive display width and height, bind registers a one-shot
 * global-layout listener that later resizes the icon from dp to pixels; otherwise the icon keeps
 * the size its layout gives. createView must run before bind, since bind writes into the views it
 * looks up.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeData;

public class LockComponent extends BaseComponent<NodeData.Item> {

    private ImageView icon;
    private TextView title;
    private TextView description;

    public LockComponent(Context context) {
        super(context);
    }

    @Override
    protected void bind() {
        com.bumptech.glide.Glide.with(context).load(item.icon).into(icon);
        title.setText(item.title);
        description.setText(item.description);
        // Both sizes must be above zero; a zero or negative value on either side skips the resize
        // entirely.
        if (item.widthDisplay > 0 && item.heightDisplay > 0) {
            icon.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    // Once laid out, resizes the icon to the item's display size given in dp.
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removing itself first makes each registration fire once, rather than on every later
            // layout pass.
            icon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // applyDimension multiplies dp by the screen density and the cast truncates, e.g. 48
            // dp at density 2.0 gives 96 px and 10.5 dp at density 1.5 gives 15 px.
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, item.widthDisplay, metrics);
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, item.heightDisplay, metrics);
            icon.setLayoutParams(params);
        }
    };

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_lock, null);
        icon = (ImageView) rootView.findViewById(R.id.ivIcon);
        title = (TextView) rootView.findViewById(R.id.tvTitle);
        description = (TextView) rootView.findViewById(R.id.tvDescription);
    }
}
