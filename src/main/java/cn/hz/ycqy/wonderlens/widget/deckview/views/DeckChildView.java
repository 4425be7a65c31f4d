/*
 * Builds a card entirely in code: a white rounded background with elevation, clipped to its
 * outline so the cropped picture stays inside the corners. A header row holds a one-line,
 * end-ellipsized title and an 8 dp red dot; the image fills all height below it. bindData fills
 * these views from a Recent item and keeps the item for getData, so until it is called the card
 * shows no content and getData returns null.
 */
package cn.hz.ycqy.wonderlens.widget.deckview.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.bean.Recent;

import com.bumptech.glide.Glide;

/**
 * One card of the DeckView: a recently opened page with its title, a dot while it is unread,
 * and its background picture (its thumbnail when it has none).
 */
public class DeckChildView<T extends Recent> extends FrameLayout {

    private final TextView titleView;
    private final View unreadView;
    private final ImageView imageView;
    private T data;

    public DeckChildView(Context context) {
        super(context);
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        card.setCornerRadius(dp(8));
        setBackground(card);
        setElevation(dp(4));
        setClipToOutline(true);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(12), dp(8), dp(12), dp(8));
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the title all the width the dot leaves, so a long title is
        // ellipsized instead of pushing the dot out.
        header.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        unreadView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        unreadView.setBackground(dot);
        header.addView(unreadView, new LinearLayout.LayoutParams(dp(8), dp(8)));
        column.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Height 0 with weight 1 makes the image take every pixel below the header.
        column.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The pixel value is truncated: 8 dp at density 1.5 gives 12 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void bindData(T data) {
        this.data = data;
        titleView.setText(data.title);
        // Only unread equal to 1 shows the dot; any other value hides it with GONE, so the title
        // also gets its space.
        unreadView.setVisibility(data.unread == 1 ? View.VISIBLE : View.GONE);
        // background wins; thumbUrl is used when background is null or empty.
        String image = TextUtils.isEmpty(data.background) ? data.thumbUrl : data.background;
        Glide.with(getContext()).load(image).into(imageView);
    }

    public T getData() {
        return data;
    }
}
