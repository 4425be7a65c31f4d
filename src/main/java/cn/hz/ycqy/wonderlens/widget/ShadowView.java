/*
 * Draws a filled circle, rounded rectangle or bitmap with a drop shadow, and sizes itself to hold
 * the shape plus the shadow's blur and offset. initAttributes reads the offsets, blur radius,
 * color, shape, drawable, size and corner radius from XML; -1 marks a size or corner radius that
 * is to be derived. onMeasure fills in derived sizes from the measure specs and margins.
 * updateLayout then computes the shape rect, its center, the view size and the anchor that onDraw
 * and getAnchorPF use.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.hz.ycqy.wonderlens.R;

public class ShadowView extends View {

    //如果设置了背景，必须为BitmapDrawable；否则将会采用默认的白背景
    private Drawable background;
    //背景形状，1为圆，2为圆角矩形
    private int shape;
    //水平偏移量
    private float offsetX;
    //垂直偏移量
    private float offsetY;
    //图形宽度
    private float width;
    //图形高度
    private float height;

    private RectF rect;
    private float cornerRadius;

    private boolean autoWidth;
    private boolean autoHeight;
    private boolean autoCornerRadius;

    private float shadowRadius;
    private int shadowColor;

    private Paint paint;

    private float centerX;
    private float centerY;

    private PointF anchor;

    private ViewGroup.MarginLayoutParams layoutParams;

    private int layoutWidth;
    private int layoutHeight;

    public ShadowView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void updateLayout() {
        // View size is the shape size plus the absolute offset plus blur on both sides, minus 0.5
        // before truncation: width 100, offset 4 and radius 8 give (int)(100+4+16-0.5) = 119.
        layoutWidth = (int) (width + Math.abs(offsetX) + shadowRadius * 2 - .5);
        layoutHeight = (int) (height + Math.abs(offsetY) + shadowRadius * 2 - .5);

        // Pushes the shape away from the side the shadow falls on. With radius 8 and offsetX 4,
        // the left edge sits at 4, leaving 12 on the right for the shifted blur; an offset larger
        // than the radius clamps the edge to 0.
        float left = Math.max(0, shadowRadius - offsetX);
        float top = Math.max(0, shadowRadius - offsetY);
        centerX = left + width * .5f;
        centerY = top + height * .5f;

        if (autoCornerRadius) {
            // A derived corner radius is half the height, which gives a pill-shaped rounded
            // rectangle.
            cornerRadius = height * .5f;
        }

        // The anchor is the shape center as a fraction of the view size, exposed through
        // getAnchorPF.
        anchor.x = centerX / layoutWidth;
        anchor.y = centerY / layoutHeight;

        rect.left = left;
        rect.top = top;
        rect.right = left + width;
        rect.bottom = top + height;
    }


    private void initAttributes(Context context, AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowView);

            // Styleable entries are read by array position, so these indices must match the
            // attribute order in the ShadowView declaration.
            offsetX = a.getDimension(0, 0);
            offsetY = a.getDimension(1, 0);
            shadowRadius = a.getDimension(2, 0);
            shadowColor = a.getColor(4, 0x00000000);

            // The shape defaults to 1, the circle.
            shape = a.getInt(8, 1);

            background = a.getDrawable(3);
            width = a.getDimension(5, -1);
            height = a.getDimension(6, -1);

            cornerRadius = a.getDimension(7, -1);

            a.recycle();

            if (cornerRadius == -1) {
                autoCornerRadius = true;
            }

            if (width == -1) {
                autoWidth = true;
            }
            if (height == -1) {
                autoHeight = true;
            }

            // The paint's shadow layer draws the blur under each shape onDraw fills with this
            // paint.
            paint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);

            anchor = new PointF();
            rect = new RectF();
        }
    }

    public PointF getAnchorPF() {
        return anchor;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Switches the view to a software layer once it sees a hardware-accelerated canvas, so the
        // shadow layer is rendered for shapes.
        if (canvas.isHardwareAccelerated()) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // A bitmap background is stretched into the shape rect; any other drawable type falls
        // through to the plain shape.
        if (background != null && background instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
        } else {
            if (shape == 1) {
                // The circle's diameter is the width; the height affects only the rect.
                canvas.drawCircle(centerX, centerY, width * .5f, paint);
            } else if (shape == 2) {
                // A shape value other than 1 or 2 draws nothing.
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call sets a provisional measured size, which is replaced below only when both
        // dimensions are positive.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Derived sizes include the margins, so the parent must supply MarginLayoutParams.
        layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();

        // Width is derived only while it is not yet positive, but derived height is recomputed on
        // every pass. A 200px width spec with 10px margins on each side gives 220.
        if (autoWidth && width <= 0) {
            width = MeasureSpec.getSize(widthMeasureSpec) + layoutParams.leftMargin + layoutParams.rightMargin;
        }
        if (autoHeight) {
            height = MeasureSpec.getSize(heightMeasureSpec) + layoutParams.topMargin + layoutParams.bottomMargin;
        }

        // Skips updateLayout while either size is unknown, leaving the default measurement in
        // place.
        if (width <= 0 || height <= 0) {
            return;
        }

        updateLayout();
        setMeasuredDimension(layoutWidth, layoutHeight);

    }

    public void setBackColor(int color) {
        // Changes only the fill; the shadow color stays as read from XML.
        paint.setColor(color);
        invalidate();
    }

}
