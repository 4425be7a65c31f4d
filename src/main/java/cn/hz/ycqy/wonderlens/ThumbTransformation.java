package cn.hz.ycqy.wonderlens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation for a node's thumbnail on the map: the image cropped to a circle with a
 * white ring around it, the ring 1/16 of the diameter wide.
 */
public class ThumbTransformation extends BitmapTransformation {

    public ThumbTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        Bitmap circle = CropCircleTransformation.cropCircle(pool, source);
        Canvas canvas = new Canvas(circle);
        float size = circle.getWidth();
        float ring = size / 16f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - ring / 2f, paint);
        return circle;
    }

    @Override
    public String getId() {
        return "cn.hz.ycqy.wonderlens.ThumbTransformation";
    }
}
