/*
 * Full-screen image preview that zooms the picture out of the thumbnail's on-screen rectangle and
 * back into it on close. The caller's bundle gives the thumbnail's x, y, width and height plus an
 * html string holding a URL or img markup. onCreate pulls out the URL, loads it into the PhotoView
 * with Glide and starts the enter animation once the drawable is set. Each animation first runs
 * computeTransform to compare the origin rectangle with the image's display rectangle. A
 * ValueAnimator then interpolates scale and translation, and applyAnimationFrame turns each frame
 * into a centred clip plus an offset. The closing flag tells the shared end listener whether to
 * finish the activity or drop the clip.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.CommentViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImagePreviewActivity extends AppCompatActivity {

    private View backgroundView;
    private PhotoView photoView;

    /**
     * Thumbnail position and size read from the extras; the enter animation starts from this
     * rectangle and the exit animation ends on it.
     */
    private int originX;
    private int originY;
    private int originWidth;
    private int originHeight;

    private Rect clipRect;
    private RectF targetRect;
    /**
     * Origin size over display size, and origin position minus display position, filled by
     * computeTransform and used as the animators' far end.
     */
    private float scaleX;
    private float scaleY;
    private float translateX;
    private float translateY;

    /**
     * The window transition uses ani_no in both directions; the visible motion comes from
     * playEnterAnimation once the image loads.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.ani_no, R.anim.ani_no);
        }
    }

    private View.OnClickListener backgroundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackgroundClick(v);
        }
    };

    void onBackgroundClick(View view) {
        hideAndExit();
    }

    final void onPhotoClick(View view) {
        backgroundView.setClickable(false);
        hideAndExit();
    }

    /**
     * Must run after the image is shown, since it reads the display rectangle. Example: a 200 by
     * 100 thumbnail at (50, 400) against a 1000 by 500 display rectangle at (0, 700) gives scaleX
     * and scaleY 0.2, translateX 50 and translateY -300; dividing by the float width and height
     * keeps the int origin sizes from truncating to 0.
     */
    private void computeTransform() {
        targetRect = photoView.getDisplayRect();
        scaleY = originHeight / targetRect.height();
        scaleX = originWidth / targetRect.width();
        translateX = originX - targetRect.left;
        translateY = originY - targetRect.top;
    }

    private void hideAndExit() {
        backgroundView.setVisibility(View.GONE);
        // Without a display rectangle there is nothing to shrink, so the activity finishes at once
        // instead of animating.
        if (photoView.getDisplayRect() == null) {
            finish();
            overridePendingTransition(R.anim.ani_no, R.anim.ani_no);
            return;
        }
        playExitAnimation();
    }

    /**
     * Set by whichever animation starts last and read when it ends; true means the end listener
     * finishes the activity.
     */
    private boolean closing = false;

    void applyAnimationFrame(ValueAnimator animation) {
        float scaleX = (float) animation.getAnimatedValue("scaleX");
        float scaleY = (float) animation.getAnimatedValue("scaleY");
        float translationX = (float) animation.getAnimatedValue("translationX");
        float translationY = (float) animation.getAnimatedValue("translationY");

        // The view itself is never scaled: each frame crops it to a rectangle of the scaled size
        // centred on the display rectangle. fixedWidth is the margin cut from each side, e.g.
        // width 1000 at scaleX 0.2 cuts 400 per side, leaving 200.
        int fixedWidth = (int) ((1f - scaleX) * targetRect.width() * 0.5);
        int fixedHeight = (int) ((1f - scaleY) * targetRect.height() * 0.5);
        clipRect.set(
                (int) targetRect.left + fixedWidth, (int) targetRect.top + fixedHeight,
                (int) targetRect.right - fixedWidth, (int) targetRect.bottom - fixedHeight
        );
        // Subtracting the margin puts the crop's left edge at targetRect.left plus translationX;
        // at the enter animation's start that equals originX, so the visible part sits exactly
        // over the thumbnail.
        photoView.setTranslationX(translationX - fixedWidth);
        photoView.setTranslationY(translationY - fixedHeight);
        photoView.setClipBounds(clipRect);
    }

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            applyAnimationFrame(animation);
        }
    };

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // After the exit run the view is hidden and the activity finishes; after the enter
            // run, clearing the clip shows the whole image for zooming.
            if (closing) {
                closing = false;
                photoView.setVisibility(View.GONE);
                ImagePreviewActivity.this.finish();
                ImagePreviewActivity.this.overridePendingTransition(R.anim.ani_no, R.anim.ani_no);
            } else {
                photoView.setClipBounds(null);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Animates from the thumbnail's geometry to identity over 300 ms; closing is cleared so the
     * end listener only removes the clip.
     */
    public void playEnterAnimation() {
        closing = false;
        computeTransform();
        PropertyValuesHolder scaleHolderX = PropertyValuesHolder.ofFloat("scaleX", scaleX, 1f);
        PropertyValuesHolder scaleHolderY = PropertyValuesHolder.ofFloat("scaleY", scaleY, 1f);
        PropertyValuesHolder translationHolderX = PropertyValuesHolder.ofFloat("translationX", translateX, 0f);
        PropertyValuesHolder translationHolderY = PropertyValuesHolder.ofFloat("translationY", translateY, 0f);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(scaleHolderX, scaleHolderY, translationHolderX, translationHolderY);
        animator.addUpdateListener(updateListener);
        animator.addListener(animatorListener);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Reverse of playEnterAnimation, with closing set so the end of the run finishes the activity.
     */
    public void playExitAnimation() {
        closing = true;
        computeTransform();
        PropertyValuesHolder scaleHolderX = PropertyValuesHolder.ofFloat("scaleX", 1f, scaleX);
        PropertyValuesHolder scaleHolderY = PropertyValuesHolder.ofFloat("scaleY", 1f, scaleY);
        PropertyValuesHolder translationHolderX = PropertyValuesHolder.ofFloat("translationX", 0f, translateX);
        PropertyValuesHolder translationHolderY = PropertyValuesHolder.ofFloat("translationY", 0f, translateY);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(scaleHolderX, scaleHolderY, translationHolderX, translationHolderY);
        animator.addUpdateListener(updateListener);
        animator.addListener(animatorListener);
        animator.setDuration(300);
        animator.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        backgroundView = findViewById(R.id.backgroundView);
        backgroundView.setOnClickListener(backgroundClickListener);
        photoView = (PhotoView) findViewById(R.id.ivContent);
        clipRect = new Rect();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        originX = bundle.getInt("x");
        originY = bundle.getInt("y");
        originWidth = bundle.getInt("width");
        originHeight = bundle.getInt("height");

        String html = bundle.getString("html");
        // The extra may hold markup rather than a bare URL. When it contains src=, the source of
        // the img tag, quoted either way, is loaded instead.
        if (html.contains("src=")) {
            Matcher matcher = Pattern.compile(CommentViewHolder.regex).matcher(html);
            // When the pattern does not match, the original string is passed to Glide unchanged.
            if (matcher.find()) {
                html = matcher.group(1);
            }
        }

        Glide.with(this).load(html).into(new GlideDrawableImageViewTarget(photoView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // super sets the drawable first, which gives PhotoView the display rectangle that
                // computeTransform needs.
                super.onResourceReady(resource, glideAnimation);
                playEnterAnimation();
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoClick(v);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back plays the exit animation and the activity finishes when it ends; before the image
        // has loaded, it finishes at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideAndExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
