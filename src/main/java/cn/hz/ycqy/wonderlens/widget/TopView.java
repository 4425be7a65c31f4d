/*
 * Header bar that inflates its own layout and makes the back image in it trigger the hosting
 * activity's back handling. Every constructor runs initView, so the view works whether it is built
 * in code or from XML.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;

public class TopView extends RelativeLayout implements View.OnClickListener{

    ImageView backButton;

    public TopView(Context context) {
        super(context);
        initView();
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Attaches the inflated header as children of this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_top, this, true);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
    }

    /**
     * Casts the context to BaseFragmentActivity and runs its onBackPressed, so the view must be
     * created with such an activity as its context.
     */
    @Override
    public void onClick(View v) {
        ((BaseFragmentActivity) getContext()).onBackPressed();
    }

    @Override
    protected void onFinishInflate() {
        // Adds nothing beyond the default behavior.
        super.onFinishInflate();
    }
}
