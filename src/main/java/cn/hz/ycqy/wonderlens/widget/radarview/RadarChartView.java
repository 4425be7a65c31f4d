package cn.hz.ycqy.wonderlens.widget.radarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Radar chart: a web of polygonNumbers axes, the values (0 to 1 each, one per axis) as a filled
 * polygon that grows in when data is set, and each axis's description at its tip.
 */
public class RadarChartView extends AnimatedRadarView {

    private static final int WEB_LEVELS = 4;

    private int polygonNumbers;
    private List<Float> datas = new ArrayList<>();
    private List<String> descriptions = new ArrayList<>();

    private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public RadarChartView(Context context) {
        super(context);
        init();
    }

    public RadarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        webPaint.setStyle(Paint.Style.STROKE);
        webPaint.setColor(Color.LTGRAY);
        webPaint.setStrokeWidth(dpToPx(1));
        dataPaint.setColor(0x993F9FFF);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(dpToPx(12));
        textPaint.setTextAlign(Paint.Align.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClickAnimation) {
                    animator.start();
                }
            }
        });
    }

    /**
     * The number of axes; it must match the number of values and descriptions.
     */
    public void setPolygonNumbers(int polygonNumbers) {
        this.polygonNumbers = polygonNumbers;
        invalidate();
    }

    /**
     * Each value is a fraction of the axis, 1 reaching its tip. Plays the grow-in animation.
     */
    public void setDatas(List<Float> datas) {
        this.datas = datas;
        animator.start();
    }

    public void setDescriptions(List<String> descriptions) {
        this.descriptions = descriptions;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (polygonNumbers < 3) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Room is left around the web for the descriptions.
        float radius = Math.min(cx, cy) - dpToPx(24);
        if (radius <= 0) {
            return;
        }

        for (int level = 1; level <= WEB_LEVELS; level++) {
            polygon(cx, cy, radius * level / WEB_LEVELS, null);
            canvas.drawPath(path, webPaint);
        }
        for (int i = 0; i < polygonNumbers; i++) {
            canvas.drawLine(cx, cy, x(cx, radius, i), y(cy, radius, i), webPaint);
        }

        polygon(cx, cy, radius * progress, datas);
        canvas.drawPath(path, dataPaint);

        float labelRadius = radius + dpToPx(12);
        for (int i = 0; i < polygonNumbers && i < descriptions.size(); i++) {
            float baseline = y(cy, labelRadius, i) - (textPaint.ascent() + textPaint.descent()) / 2f;
            canvas.drawText(descriptions.get(i), x(cx, labelRadius, i), baseline, textPaint);
        }
    }

    /**
     * Fills path with the polygon at radius; with values, each vertex is scaled by its value.
     */
    private void polygon(float cx, float cy, float radius, List<Float> values) {
        path.reset();
        for (int i = 0; i < polygonNumbers; i++) {
            float r = radius;
            if (values != null) {
                r = radius * values.get(i);
            }
            if (i == 0) {
                path.moveTo(x(cx, r, i), y(cy, r, i));
            } else {
                path.lineTo(x(cx, r, i), y(cy, r, i));
            }
        }
        path.close();
    }

    /**
     * Axis i's angle: the first axis points up, the rest follow clockwise, turned by phase degrees.
     */
    private double angle(int i) {
        return Math.toRadians(-90 + phase + 360.0 * i / polygonNumbers);
    }

    private float x(float cx, float radius, int i) {
        return (float) (cx + radius * Math.cos(angle(i)));
    }

    private float y(float cy, float radius, int i) {
        return (float) (cy + radius * Math.sin(angle(i)));
    }
}
