/*
 * Turns each NodeMarker on a Mapbox map into an inflated marker view. getView hands off to
 * bindView, which creates or reuses a MarkerHolder kept in the view's tag, loads the node
 * thumbnail with Glide, tags the clickable views with the node and picks selection from the stored
 * zoom. The holder keeps per-view flags (selected, expanded, navigating, hiding) that decide
 * whether the content bubble may grow or shrink, and it owns the scale and pulse animations. Call
 * setZoom and setClickListener before views are bound: bindView reads zoom on every bind but wires
 * the listener only when a view is first inflated.
 */
package cn.hz.ycqy.wonderlens.marker;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ThumbTransformation;
import cn.hz.ycqy.wonderlens.bean.NodeBean;
import cn.hz.ycqy.wonderlens.widget.CircleColorView;

import com.bumptech.glide.load.Transformation;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class MarkerAdapter extends MapboxMap.MarkerViewAdapter {
    private Context context;
    /**
     * A single LayoutParams instance, shared by every marker view this adapter inflates.
     */
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Sizes start as dp and the constructor overwrites them with pixels. zoom stays 0 until
     * setZoom is called, so bindView deselects until then.
     */
    private int markerWidth = 40, markerHeight = 59, zoom;
    /**
     * Read only when a view is inflated, so views inflated earlier keep the listener they were
     * given.
     */
    private View.OnClickListener clickListener;

    public MarkerAdapter(Context context) {
        super(context);

        this.context = context;

        // Converts 40x59 dp to pixels. At density 2 this gives 80x118 px; the int cast truncates
        // any fraction.
        markerWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, markerWidth, context.getResources().getDisplayMetrics());
        markerHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, markerHeight, context.getResources().getDisplayMetrics());
        layoutParams = new ViewGroup.LayoutParams(markerWidth, markerHeight);
    }

    public View bindView(NodeMarker marker, View convertView, ViewGroup parent) {
        MarkerHolder holder;
        // With no view to recycle, the layout is inflated and its children are looked up once,
        // then cached in a holder stored as the view's tag. A recycled view returns that same
        // holder from getTag.
        if (convertView == null) {
            holder = new MarkerHolder();

            convertView = View.inflate(context, R.layout.marker_layout, null);
            holder.root = convertView;
            holder.effectView = (CircleColorView) convertView.findViewById(R.id.effectView);
            holder.base = (ImageView) convertView.findViewById(R.id.ivBase);
            holder.contentLayout = convertView.findViewById(R.id.contentLayout);
            holder.mask = (ImageView) convertView.findViewById(R.id.ivMask);
            holder.nodeImage = (ImageView) convertView.findViewById(R.id.dNode);
            convertView.setLayoutParams(layoutParams);
            convertView.setTag(holder);
            // The base image and the content bubble share one listener, which can read the node
            // from the R.id.holder tag set further down.
            holder.base.setOnClickListener(clickListener);
            holder.contentLayout.setOnClickListener(clickListener);
        } else {
            holder = (MarkerHolder) convertView.getTag();
        }

        NodeBean nodeBean = marker.node;
        // Runs on every bind, recycled or not, so a reused view is given the current node's
        // thumbnail with ThumbTransformation applied.
        com.bumptech.glide.Glide.with(context)
                .load(nodeBean.thumbUrl)
                .bitmapTransform(new Transformation[]{new ThumbTransformation(context)})
                .into(holder.nodeImage);

        // tag the clickable views with the node
        holder.base.setTag(R.id.holder, nodeBean);
        holder.contentLayout.setTag(R.id.holder, nodeBean);

        // holder animations
        holder.animateBase();
        // Below zoom 16 a reused holder drops its earlier selection.
        if (zoom >= 16) {
            // At zoom 16 or above every bound marker shows its content. select does nothing when
            // the holder is already selected, so showAnim is not restarted on each bind.
            holder.select();
        } else {
            // deselect leaves the content shown while the holder is navigating or expanded.
            holder.deselect();
        }

        return convertView;
    }

    /**
     * Returns this for chaining. The value is used only by later bindView calls, not by views that
     * are already bound.
     */
    public MarkerAdapter setZoom(int zoom) {
        this.zoom = zoom;
        return this;
    }

    public MarkerAdapter setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    @Override
    public View getView(MarkerView marker, View view, ViewGroup parent) {
        return bindView((NodeMarker) marker, view, parent);
    }

    /**
     * Holds the per-view state and animations. There is one holder per inflated view, and it is
     * reused with that view across different nodes.
     */
    public class MarkerHolder {
        View root;
        CircleColorView effectView;
        ImageView base;
        View contentLayout;
        ImageView mask;
        ImageView nodeImage;

        /**
         * selected is set only by select and cleared by deselect. expanded tracks the 1.3x
         * enlargement made by expand.
         */
        boolean selected = false, expanded = false;
        public boolean navigating = false;
        /**
         * Set by hideContent so that the listener makes the content GONE only when a hide, not
         * some other animation, has finished.
         */
        private boolean hiding = false;
        ScaleAnimation showAnim, hideAnim, baseAnim;
        AnimationSet pulseSet;
        /**
         * Attached only to hideAnim. Visibility changes at the end of the animation so the shrink
         * stays visible while it plays.
         */
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hiding) {
                    hiding = false;
                    contentLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        public MarkerHolder() {
            // Content grows from 0 to full size around its bottom centre, overshooting past 1
            // before it settles, over 500 ms.
            showAnim = new ScaleAnimation(
                    0, 1, 0, 1,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
            showAnim.setInterpolator(new OvershootInterpolator());
            showAnim.setDuration(500);

            // Reverse of showAnim: a slight anticipation, then a shrink toward the bottom centre
            // over 500 ms.
            hideAnim = new ScaleAnimation(
                    1, 0, 1, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
            hideAnim.setInterpolator(new AnticipateInterpolator());
            hideAnim.setAnimationListener(animationListener);
            hideAnim.setDuration(500);

            // The base pops in from its own centre each time the view is bound.
            baseAnim = new ScaleAnimation(
                    0, 1, 0, 1,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            baseAnim.setInterpolator(new OvershootInterpolator());
            baseAnim.setDuration(500);

            // Shares one interpolator across its children. After a 1000 ms start offset, each 1000
            // ms cycle scales the effect view from 0 to 1 while fading it from 0.5 to 0 alpha. It
            // restarts forever until clearAnimation is called.
            pulseSet = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(1000);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setStartOffset(1000);
            scaleAnimation.setRepeatMode(Animation.RESTART);
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            pulseSet.addAnimation(scaleAnimation);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 0);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setStartOffset(1000);
            alphaAnimation.setRepeatMode(Animation.RESTART);
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            pulseSet.addAnimation(alphaAnimation);
        }

        /**
         * Made visible before the animation starts, because an animation on a GONE view is never
         * seen.
         */
        private void showContent() {
            contentLayout.setVisibility(View.VISIBLE);
            contentLayout.startAnimation(showAnim);
        }

        /**
         * Visibility is left alone here; the listener sets GONE when hideAnim ends.
         */
        private void hideContent() {
            hiding = true;
            contentLayout.startAnimation(hideAnim);
        }

        /**
         * Used as collapse's end action. Property scale goes back to 1 because collapse animated
         * it to 0, and a later showAnim runs on top of that scale, so at 0 the content would stay
         * invisible.
         */
        final void resetContent() {
            contentLayout.setVisibility(View.GONE);
            contentLayout.setScaleX(1f);
            contentLayout.setScaleY(1f);
        }

        public void select() {
            if (!selected) {
                selected = true;
                showContent();
            }
        }

        /**
         * Content stays up while navigating or expanded, so a bind at low zoom does not hide it in
         * those states.
         */
        public void deselect() {
            if (selected && !navigating && !expanded) {
                selected = false;
                hideContent();
            }
        }

        /**
         * Swaps to the navigation mask and sets the effect scale back to 1, which stopNavigation
         * left at 0. It then starts the pulse and shows content without changing selected.
         */
        public void startNavigation() {
            navigating = true;
            mask.setImageResource(R.drawable.node_marker_view_mask_navigation);
            effectView.setScaleX(1f);
            effectView.setScaleY(1f);
            effectView.clearAnimation();
            effectView.startAnimation(pulseSet);
            showContent();
        }

        /**
         * Effect scale 0 hides the ring once its animation is cleared. Content shown only for
         * navigation is hidden again; selected content stays.
         */
        public void stopNavigation() {
            navigating = false;
            mask.setImageResource(R.drawable.node_marker_view_mask);
            effectView.clearAnimation();
            effectView.setScaleX(0);
            effectView.setScaleY(0);
            if (!selected) {
                hideContent();
            }
        }

        /**
         * Scales the content to 1.3x around its bottom centre with a property animation; the pivot
         * needs a laid-out size, e.g. width 101 gives pivot x 50 by integer division. An
         * unselected holder starts from 0, so its content grows from nothing.
         */
        public void expand() {
            if (!expanded) {
                expanded = true;
                contentLayout.setPivotX(contentLayout.getWidth() / 2);
                contentLayout.setPivotY(contentLayout.getHeight());
                contentLayout.setVisibility(View.VISIBLE);
                if (!selected) {
                    contentLayout.setScaleX(0);
                    contentLayout.setScaleY(0);
                }
                ViewPropertyAnimator ani = contentLayout.animate();
                ani.scaleX(1.3f);
                ani.scaleY(1.3f);
                ani.setDuration(500);
                ani.start();
            }
        }

        /**
         * Selected content animates back to scale 1. Otherwise it shrinks to 0, and resetContent
         * then hides it and restores scale 1.
         */
        public void collapse() {
            if (expanded) {
                expanded = false;
                contentLayout.setPivotX(contentLayout.getWidth() / 2);
                contentLayout.setPivotY(contentLayout.getHeight());
                ViewPropertyAnimator ani = contentLayout.animate();
                float scale = selected ? 1f : 0f;
                ani.scaleX(scale);
                ani.scaleY(scale);
                ani.setDuration(500);
                if (!selected) {
                    ani.withEndAction(this::resetContent);
                }
                ani.start();
            }
        }

        public void animateBase() {
            base.startAnimation(baseAnim);
        }

    }
}
