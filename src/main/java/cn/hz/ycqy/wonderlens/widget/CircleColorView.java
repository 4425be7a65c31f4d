/*
 * Draws a solid colour background as a filled, anti-aliased circle instead of a rectangle; any
 * other background is drawn normally.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

public class CircleColorView extends View {

    private Paint paint;

    public CircleColorView(Context context) {
        super(context);
        initPaint();
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        // With a ColorDrawable background, super.draw is skipped entirely, so the rectangle is
        // never painted. The circle is centred on the canvas with a radius of half its width; for
        // example, 40 by 40 gives centre (20, 20) and radius 20.
        if (getBackground() instanceof ColorDrawable) {
            this.paint.setColor(((ColorDrawable) getBackground()).getColor());
            canvas.drawCircle(canvas.getWidth() * 0.5F, canvas.getHeight() * 0.5F,
                    canvas.getWidth() * 0.5F, this.paint);
        } else {
            super.draw(canvas);
        }
    }
}
