/*
 * A button built from the shadow_button layout, with a progress bar and a content row holding a
 * left icon, a text and a right icon. Setters return this so calls can be chained, as in
 * setClickAction(...).setContentText(...).setStyle(1). setStyle picks one of nine looks by number.
 * Each look fixes clickability, whether the progress bar or the content row shows, the text colour
 * and the background. The chosen number is kept in state so that a visibility change can move the
 * button out of the loading look.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;

public class ButtonLayout extends RelativeLayout {
    private ProgressBar progressBar;
    private LinearLayout contentLayout;
    private ImageView icon;
    private ImageView rightIcon;
    private TextView contentText;

    /**
     * Read once in initViews from the colour resources and reused by every setStyle call.
     */
    private int primaryColor, blackTextColor;
    private int grayTextColor;
    //当前样式
    private int state;

    public ButtonLayout(Context context) {
        super(context);
        initViews();
    }

    public ButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        Resources resources = getResources();
        primaryColor = resources.getColor(R.color.primary);
        blackTextColor = resources.getColor(R.color.text_black);
        grayTextColor = resources.getColor(R.color.text_gray);
        // inflate(context, res, this) attaches the layout to this view, so the findViewById calls
        // below find its children.
        inflate(getContext(), R.layout.shadow_button, this);
        progressBar = (ProgressBar) findViewById(R.id.wshProgressBar);
        contentLayout = (LinearLayout) findViewById(R.id.wshContentLayout);
        icon = (ImageView) findViewById(R.id.wshIcon);
        contentText = (TextView) findViewById(R.id.wshContent);
        rightIcon = (ImageView) findViewById(R.id.wshIconRight);
    }

    /**
     * Only 1 makes the view visible. Any other value, including 0, sets GONE, so the hidden part
     * takes no space.
     */
    private void setPartVisible(View view, int state) {
        if (state == 1) {
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(GONE);
        }
    }

    public ButtonLayout setContentText(int resId) {
        contentText.setText(resId);
        return this;
    }

    public ButtonLayout setClickAction(OnClickListener onClickListener) {
        setOnClickListener(onClickListener);
        return this;
    }

    public ButtonLayout setIconUrl(String iconUrl) {
        // A null or empty URL hides the left icon; otherwise Glide loads the image into it
        // asynchronously.
        if (TextUtils.isEmpty(iconUrl)) {
            icon.setVisibility(GONE);
        } else {
            icon.setVisibility(VISIBLE);
            com.bumptech.glide.Glide.with(getContext()).load(iconUrl).into(icon);
        }

        return this;
    }

    public ButtonLayout setRightIconVisible(boolean show) {
        if (show) {
            rightIcon.setVisibility(VISIBLE);
        } else {
            rightIcon.setVisibility(GONE);
        }

        return this;
    }


    /**
     * Styles 0, 2, 4 and 6 disable clicks, and 1, 3, 5, 7 and 8 enable them. Any other number is
     * stored in state but changes nothing on screen.
     */
    public ButtonLayout setStyle(int style) {
        this.state = style;
        switch (style) {
            // Style 0 is disabled, with white text on the solid secondary background.
            case 0:
                setClickable(false);
                setPartVisible(progressBar, 0);
                setPartVisible(contentLayout, 1);
                contentText.setTextColor(Color.WHITE);
                setBackgroundResource(R.drawable.corner_solid_secondary);
                break;
            // Style 1 is enabled, with white text on the solid primary background;
            // onVisibilityChanged returns to this style from style 2.
            case 1:
                setClickable(true);
                setPartVisible(progressBar, 0);
                setPartVisible(contentLayout, 1);
                contentText.setTextColor(Color.WHITE);
                setBackgroundResource(R.drawable.corner_solid_primary);
                break;
            // Style 2 is the loading look: only the progress bar shows, on a transparent
            // background, and clicks are off. The text colour is left as it was.
            case 2:
                setClickable(false);
                setPartVisible(progressBar, 1);
                setPartVisible(contentLayout, 0);
                setBackgroundResource(android.R.color.transparent);
                break;
            // Style 3 shows clickable gray text on a transparent background; style 4 below looks
            // the same but ignores clicks.
            case 3:
                setClickable(true);
                setPartVisible(progressBar, 0);
                setPartVisible(contentLayout, 1);
                contentText.setTextColor(grayTextColor);
                setBackgroundResource(android.R.color.transparent);
                break;
            case 4:
                setClickable(false);
                setPartVisible(progressBar, 0);
                setPartVisible(contentLayout, 1);
                contentText.setTextColor(grayTextColor);
                setBackgroundResource(android.R.color.transparent);
                break;
            case 5://边框样式
                setClickable(true);
                setPartVisible(progressBar, 0);
                setPartVisible(contentLayout, 1);
                contentText.setTextColor(blackTextColor);
                setBackgroundResource(R.drawable.corner_stroke_secondary);
                break;
            // Style 6 shows primary-coloured text on a transparent background and is not
            // clickable.
            case 6:
                setClickable(false);
                setPartVisible(progressBar, 0);
                setPartVisible(contentLayout, 1);
                contentText.setTextColor(primaryColor);
                setBackgroundResource(android.R.color.transparent);
                break;
            // Style 7 shows white text on solid red and is clickable; style 8 below uses primary
            // text inside a primary stroke.
            case 7:
                setClickable(true);
                setPartVisible(progressBar, 0);
                setPartVisible(contentLayout, 1);
                contentText.setTextColor(Color.WHITE);
                setBackgroundResource(R.drawable.corner_solid_red);
                break;
            case 8:
                setClickable(true);
                setPartVisible(progressBar, 0);
                setPartVisible(contentLayout, 1);
                contentText.setTextColor(primaryColor);
                setBackgroundResource(R.drawable.corner_stroke_primary);
                break;
        }

        return this;
    }

    public ButtonLayout setContentText(String text) {
        contentText.setText(text);
        return this;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // leave the loading style once visibility changes
        if (state == 2) {
            setStyle(1);
        }
    }
}
