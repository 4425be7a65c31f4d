/*
 * Horizontal bar showing a fraction: the filled length is the view width times the ratio, with
 * ends rounded by half the height. With only a fill color, the bar itself is rounded. With a back
 * color as well, onDraw paints a full-width rounded track and composites the fill over it in an
 * offscreen layer, so the fill takes the track's outline. Every setter stores its values and
 * invalidates, and two-color mode stays on until setProgress is called with a single color.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class StatisticRatioView extends View {

    private float ratio;
    private int color;
    private int backColor;

    private boolean dualColor;

    private Paint paint;
    private PorterDuffXfermode xfermode;

    private RectF progressRect;
    private RectF backRect;

    public StatisticRatioView(Context context) {
        super(context);
        initPaint();
    }

    public StatisticRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public StatisticRatioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        // SRC_IN keeps the source only where the destination already has pixels, which clips the
        // progress rect to the rounded track.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        progressRect = new RectF();
        backRect = new RectF();
    }

    public void setProgress(float ratio, int color) {
        this.ratio = ratio;
        this.color = color;
        // Single-color mode; a later setRatio keeps whichever mode was last chosen.
        this.dualColor = false;

        invalidate();
    }

    public void setProgress(float ratio, int color, int backColor) {
        this.ratio = ratio;
        this.color = color;
        this.backColor = backColor;
        this.dualColor = true;

        invalidate();
    }

    public void setColors(int color, int backColor) {
        this.color = color;
        this.backColor = backColor;
        this.dualColor = true;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (dualColor) {
            // The offscreen layer limits SRC_IN to the track drawn inside it, rather than to
            // everything beneath the view.
            int i = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            paint.setColor(backColor);
            float cornerRadius = getHeight() * 0.5f;
            backRect.set(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(backRect, cornerRadius, cornerRadius, paint);

            paint.setXfermode(xfermode);
            paint.setColor(color);
            // Ratio 0.4 on a 200px view fills 80px. The rect has square ends and gets its rounded
            // shape only from the track it is clipped to.
            progressRect.set(0, 0, getWidth() * ratio, getHeight());
            canvas.drawRect(progressRect, paint);

            // Restoring to the saved count composites the layer back onto the canvas.
            canvas.restoreToCount(i);

            // Cleared so the single-color branch draws with normal blending.
            paint.setXfermode(null);
        } else {
            paint.setColor(color);

            float cornerRadius = getHeight() * 0.5f;
            progressRect.set(0, 0, getWidth() * ratio, getHeight());

            // The corner radius follows the height, so a short fill is drawn as a small rounded
            // shape.
            canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;

        invalidate();
    }

}
