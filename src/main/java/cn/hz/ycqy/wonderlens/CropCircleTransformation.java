/*
 * Turns any image into a square ARGB_8888 bitmap whose side is the shorter source side, filled
 * only inside a centred circle. ThumbTransformation calls cropCircle and then draws its ring on
 * that result.
 */
package cn.hz.ycqy.wonderlens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that centre-crops the image to a square and clips it to a circle; the
 * corners are transparent.
 */
public class CropCircleTransformation extends BitmapTransformation {

    public CropCircleTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the output size depends only on the source.
        return cropCircle(pool, source);
    }

    /**
     * The square's side is the shorter side of the source.
     */
    static Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        // A pooled bitmap can still hold old pixels, so it is cleared to transparent before the
        // circle is drawn.
        result.eraseColor(0);
        Canvas canvas = new Canvas(result);
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP,
                BitmapShader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // This shifts the shader so the centred square is what gets painted. For a 200x100 source,
        // size is 100 and the shift is (-50, 0), so source columns 50 to 149 fill the circle.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache keys. Because it is constant, every instance shares
        // cached results.
        return "cn.hz.ycqy.wonderlens.CropCircleTransformation";
    }
}
