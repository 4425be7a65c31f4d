package cn.hz.ycqy.wonderlens.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup shown in its own dialog window, placed next to an anchor view (or in the middle of the
 * screen when there is none), with optional show and dismiss animations. Every setter returns the
 * popup, so it is built in one chain and ended with show().
 * <p>
 * Positions, relative to the anchor: 0 over it (centred on it), 1 to its left, 2 below it, 3 to
 * its right, 4 above it, 5 above its centre point (the popup's bottom edge on the anchor's
 * middle). Without an anchor every position is the middle of the screen. The direction aligns
 * the popup along that side: 0 centred, 1 to the start edges, 2 to the end edges.
 * <p>
 * Offsets, margins and the corner radius are in dp. The offset moves the popup away from the
 * anchor (x for left and right, y for above and below); the margins keep it that far from the
 * screen's edges.
 */
public class ActionPopup {

    /**
     * Run once the popup has been dismissed.
     */
    public interface Action {
        void onAction();
    }

    /**
     * Run when the popup's content is tapped; gets the tapped view.
     */
    public interface ViewAction {
        void onClick(View view);
    }

    /**
     * A tap on a view shown in the popup.
     */
    public interface ClickListener {
        void onClick(View view);
    }

    /**
     * Told once the popup has been dismissed.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final Dialog dialog;
    /**
     * Holds the content, draws its background and carries the animations.
     */
    private final FrameLayout frame;

    /**
     * The view shown, set by setLayout or setContentView.
     */
    public View contentView;

    private View anchor;
    private int position = 4;
    private int direction = 0;
    private int offsetX;
    private int offsetY;
    private int marginHorizontal;
    private int marginVertical;

    private Integer backgroundColor;
    private Drawable background;
    private int cornerRadius;
    private int overlayColor;
    private boolean dimBehind;

    private boolean cancelable = true;
    private boolean dismissOnTouchOutside = true;
    private boolean focusable = true;
    private boolean touchable = true;

    private final List<Animator> showAnimators = new ArrayList<>();
    private final List<Animator> dismissAnimators = new ArrayList<>();

    private Action onDismissAction;
    private OnDismissListener onDismissListener;
    private boolean dismissing;

    public ActionPopup(Context context) {
        this.context = context;
        this.frame = new FrameLayout(context);
        this.dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onDismissed();
            }
        });
    }

    public Dialog getDialog() {
        return dialog;
    }

    //region Content
    /**
     * Inflates the layout now, so contentView can be looked into right away.
     */
    public ActionPopup setLayout(int layoutRes) {
        contentView = LayoutInflater.from(context).inflate(layoutRes, frame, false);
        return this;
    }

    public ActionPopup setContentView(View view) {
        contentView = view;
        return this;
    }

    public ActionPopup setBackgroundColor(int color) {
        backgroundColor = color;
        background = null;
        return this;
    }

    /**
     * Null shows the content without a background of its own.
     */
    public ActionPopup setBackground(Drawable drawable) {
        background = drawable;
        backgroundColor = null;
        return this;
    }

    public ActionPopup setBackgroundResource(int drawableRes) {
        return setBackground(context.getResources().getDrawable(drawableRes));
    }

    /**
     * Rounds the background colour's corners.
     */
    public ActionPopup setCornerRadius(int radiusDp) {
        cornerRadius = radiusDp;
        return this;
    }
    //endregion

    //region Placement
    /**
     * Null places the popup in the middle of the screen.
     */
    public ActionPopup setAnchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public ActionPopup setPosition(int position) {
        this.position = position;
        return this;
    }

    public ActionPopup setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public ActionPopup setOffset(int xDp, int yDp) {
        offsetX = xDp;
        offsetY = yDp;
        return this;
    }

    public ActionPopup setMargin(int marginDp) {
        return setMargins(marginDp, marginDp);
    }

    public ActionPopup setMargins(int horizontalDp, int verticalDp) {
        marginHorizontal = horizontalDp;
        marginVertical = verticalDp;
        return this;
    }
    //endregion

    //region Window
    /**
     * A colour laid over the whole screen behind the popup. The popup's window then covers the
     * screen, so taps beside the content reach the popup, not the screen below.
     */
    public ActionPopup setOverlayColor(int color) {
        overlayColor = color;
        return this;
    }

    /**
     * Darkens the screen behind the popup.
     */
    public ActionPopup setDimBehind(boolean dimBehind) {
        this.dimBehind = dimBehind;
        return this;
    }

    /**
     * Whether the back key dismisses the popup.
     */
    public ActionPopup setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Whether a tap outside the content dismisses the popup. When false and there is no overlay,
     * such taps go on to the screen below.
     */
    public ActionPopup setDismissOnTouchOutside(boolean dismiss) {
        this.dismissOnTouchOutside = dismiss;
        return this;
    }

    /**
     * A popup that is not focusable leaves key input to the screen below.
     */
    public ActionPopup setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    /**
     * A popup that is not touchable lets every tap through.
     */
    public ActionPopup setTouchable(boolean touchable) {
        this.touchable = touchable;
        return this;
    }
    //endregion

    //region Taps and dismissal
    /**
     * Applies at once, so it may be set after show().
     */
    public ActionPopup setOnClickListener(View.OnClickListener listener) {
        contentView.setOnClickListener(listener);
        return this;
    }

    /**
     * Applies at once, so it may be set after show().
     */
    public ActionPopup setOnClickAction(final ViewAction action) {
        if (action == null) {
            contentView.setOnClickListener(null);
        } else {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClick(v);
                }
            });
        }
        return this;
    }

    /**
     * Whether the content takes taps; a listener given here replaces the current one, and a tap
     * runs it and then dismisses the popup, as a menu does.
     */
    public ActionPopup setClickable(boolean clickable, View.OnClickListener listener) {
        if (listener != null) {
            contentView.setOnClickListener(v -> {
                listener.onClick(v);
                dismiss();
            });
        }
        contentView.setClickable(clickable);
        return this;
    }

    /**
     * Replaces the action given before; may be set after show().
     */
    public ActionPopup setOnDismissAction(Action action) {
        onDismissAction = action;
        return this;
    }

    public ActionPopup setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }
    //endregion

    //region Animations
    /**
     * Scales and fades the popup in together, from `from` to `to`.
     */
    public ActionPopup setShowAnimation(int duration, float from, float to) {
        setShowScale(duration, from, to);
        return setShowAlpha(duration, from, to);
    }

    /**
     * Scales and fades the popup out together, from `from` to `to`.
     */
    public ActionPopup setDismissAnimation(int duration, float from, float to) {
        setDismissScale(duration, from, to);
        return setDismissAlpha(duration, from, to);
    }

    public ActionPopup setShowScale(int duration, float from, float to) {
        showAnimators.add(scale(duration, from, to));
        return this;
    }

    public ActionPopup setShowAlpha(int duration, float from, float to) {
        showAnimators.add(animator(View.ALPHA, duration, from, to));
        return this;
    }

    public ActionPopup setDismissScale(int duration, float from, float to) {
        dismissAnimators.add(scale(duration, from, to));
        return this;
    }

    public ActionPopup setDismissAlpha(int duration, float from, float to) {
        dismissAnimators.add(animator(View.ALPHA, duration, from, to));
        return this;
    }

    /**
     * Moves the popup while it shows. axis 0 is horizontal and 1 vertical; the values are dp
     * offsets from where it is placed, passed through in turn.
     */
    public ActionPopup setShowTranslation(int axis, int duration, float[] valuesDp) {
        showAnimators.add(translation(axis, duration, valuesDp));
        return this;
    }

    /**
     * As setShowTranslation, played while the popup is dismissed.
     */
    public ActionPopup setDismissTranslation(int axis, int duration, float[] valuesDp) {
        dismissAnimators.add(translation(axis, duration, valuesDp));
        return this;
    }

    private Animator scale(int duration, float from, float to) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator(View.SCALE_X, duration, from, to), animator(View.SCALE_Y, duration, from, to));
        return set;
    }

    private Animator animator(android.util.Property<View, Float> property, int duration, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(frame, property, values);
        animator.setDuration(duration);
        return animator;
    }

    private Animator translation(int axis, int duration, float[] valuesDp) {
        float density = context.getResources().getDisplayMetrics().density;
        float[] values = new float[valuesDp.length];
        for (int i = 0; i < valuesDp.length; i++) {
            values[i] = valuesDp[i] * density;
        }
        return animator(axis == 0 ? View.TRANSLATION_X : View.TRANSLATION_Y, duration, values);
    }
    //endregion

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        if (dialog.isShowing()) {
            return;
        }
        dismissing = false;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;

        // The content may still sit in the frame from an earlier show, or in another parent.
        if (contentView.getParent() != frame) {
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            frame.addView(contentView);
        }
        frame.setBackground(frameBackground(density));
        frame.setAlpha(1f);
        frame.setScaleX(1f);
        frame.setScaleY(1f);
        frame.setTranslationX(0f);
        frame.setTranslationY(0f);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int marginX = Math.round(marginHorizontal * density);
        int marginY = Math.round(marginVertical * density);
        frame.measure(
                View.MeasureSpec.makeMeasureSpec(Math.max(0, screenWidth - 2 * marginX), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(Math.max(0, screenHeight - 2 * marginY), View.MeasureSpec.AT_MOST));
        int width = frame.getMeasuredWidth();
        int height = frame.getMeasuredHeight();

        int[] location = place(width, height, screenWidth, screenHeight, marginX, marginY, density);

        boolean fullScreen = overlayColor != 0;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(width, height);
        View root;
        if (fullScreen) {
            FrameLayout overlay = new FrameLayout(context);
            overlay.setBackgroundColor(overlayColor);
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissOnTouchOutside && cancelable) {
                        dismiss();
                    }
                }
            });
            frameParams.leftMargin = location[0];
            frameParams.topMargin = location[1];
            detachFrame();
            frame.setClickable(true);
            overlay.addView(frame, frameParams);
            root = overlay;
        } else {
            FrameLayout holder = new FrameLayout(context);
            detachFrame();
            holder.addView(frame, frameParams);
            root = holder;
        }
        // The window's attributes are set after its content, which applies the theme's own.
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        setFlag(params, WindowManager.LayoutParams.FLAG_DIM_BEHIND, dimBehind);
        setFlag(params, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, !focusable);
        setFlag(params, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, !touchable);
        // Outside taps reach the screen below only when they don't dismiss the popup.
        setFlag(params, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, !fullScreen && !dismissOnTouchOutside);
        if (dimBehind) {
            params.dimAmount = 0.6f;
        }
        params.gravity = Gravity.TOP | Gravity.START;
        if (fullScreen) {
            params.x = 0;
            params.y = 0;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.x = location[0];
            params.y = location[1];
            params.width = width;
            params.height = height;
        }
        window.setAttributes(params);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable && dismissOnTouchOutside);
        dialog.show();
        // Callers fill the content (e.g. tvContent) right after show(): fit it again once they have.
        frame.post(this::fit);

        if (!showAnimators.isEmpty()) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(showAnimators);
            set.start();
        }
    }

    /**
     * Plays the dismiss animations first, if any; the dismiss action and listener run once the
     * popup is gone.
     */
    public void dismiss() {
        if (!dialog.isShowing() || dismissing) {
            return;
        }
        dismissing = true;
        if (dismissAnimators.isEmpty()) {
            dialog.dismiss();
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(dismissAnimators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                set.removeListener(this);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        set.start();
    }

    private void onDismissed() {
        dismissing = false;
        if (onDismissAction != null) {
            onDismissAction.onAction();
        }
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    /**
     * Sizes the shown popup to its content as it is now and places it again.
     */
    private void fit() {
        if (!dialog.isShowing()) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int marginX = Math.round(marginHorizontal * metrics.density);
        int marginY = Math.round(marginVertical * metrics.density);
        forceLayout(frame);     // measured before at these sizes: skip the cached results
        frame.measure(
                View.MeasureSpec.makeMeasureSpec(Math.max(0, metrics.widthPixels - 2 * marginX), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(Math.max(0, metrics.heightPixels - 2 * marginY), View.MeasureSpec.AT_MOST));
        int width = frame.getMeasuredWidth();
        int height = frame.getMeasuredHeight();
        int[] location = place(width, height, metrics.widthPixels, metrics.heightPixels, marginX, marginY, metrics.density);
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) frame.getLayoutParams();
        frameParams.width = width;
        frameParams.height = height;
        if (overlayColor != 0) {
            frameParams.leftMargin = location[0];
            frameParams.topMargin = location[1];
        } else {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.x = location[0];
            params.y = location[1];
            params.width = width;
            params.height = height;
            dialog.getWindow().setAttributes(params);
        }
        frame.setLayoutParams(frameParams);
    }

    private static void forceLayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                forceLayout(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void detachFrame() {
        if (frame.getParent() instanceof ViewGroup) {
            ((ViewGroup) frame.getParent()).removeView(frame);
        }
    }

    private Drawable frameBackground(float density) {
        if (background != null) {
            return background;
        }
        if (backgroundColor == null) {
            return null;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(cornerRadius * density);
        return drawable;
    }

    private static void setFlag(WindowManager.LayoutParams params, int flag, boolean on) {
        if (on) {
            params.flags |= flag;
        } else {
            params.flags &= ~flag;
        }
    }

    /**
     * The popup's top-left corner on the screen, kept inside the margins.
     */
    private int[] place(int width, int height, int screenWidth, int screenHeight, int marginX, int marginY,
            float density) {
        int x;
        int y;
        if (anchor == null) {
            x = (screenWidth - width) / 2;
            y = (screenHeight - height) / 2;
        } else {
            int[] anchorLocation = new int[2];
            anchor.getLocationOnScreen(anchorLocation);
            int left = anchorLocation[0];
            int top = anchorLocation[1];
            int anchorWidth = anchor.getWidth();
            int anchorHeight = anchor.getHeight();
            int gapX = Math.round(offsetX * density);
            int gapY = Math.round(offsetY * density);
            switch (position) {
                case 0:
                    x = left + (anchorWidth - width) / 2;
                    y = top + (anchorHeight - height) / 2;
                    break;
                case 1:
                    x = left - width - gapX;
                    y = align(top, anchorHeight, height);
                    break;
                case 2:
                    x = align(left, anchorWidth, width);
                    y = top + anchorHeight + gapY;
                    break;
                case 3:
                    x = left + anchorWidth + gapX;
                    y = align(top, anchorHeight, height);
                    break;
                case 5:
                    x = align(left, anchorWidth, width);
                    y = top + anchorHeight / 2 - height - gapY;
                    break;
                default:
                    x = align(left, anchorWidth, width);
                    y = top - height - gapY;
                    break;
            }
        }
        x = Math.max(marginX, Math.min(x, screenWidth - marginX - width));
        y = Math.max(marginY, Math.min(y, screenHeight - marginY - height));
        return new int[]{x, y};
    }

    /**
     * Start of a popup of the given size along an anchor side that starts at anchorStart.
     */
    private int align(int anchorStart, int anchorSize, int size) {
        switch (direction) {
            case 1:
                return anchorStart;
            case 2:
                return anchorStart + anchorSize - size;
            default:
                return anchorStart + (anchorSize - size) / 2;
        }
    }
}
