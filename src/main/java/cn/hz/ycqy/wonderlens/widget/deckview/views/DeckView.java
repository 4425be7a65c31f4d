package cn.hz.ycqy.wonderlens.widget.deckview.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling stack of overlapping cards, one per item of the callback's data, the last item in
 * front. A tap on a card reports the item; a card swiped sideways is dismissed.
 */
public class DeckView<T> extends FrameLayout {

    /**
     * Supplies the items and fills each card.
     */
    public interface Callback<T> {
        ArrayList<T> getData();

        /**
         * Fills a card that now shows item.
         */
        void loadViewData(WeakReference<DeckChildView> dcv, T item);

        /**
         * The card of item is gone.
         */
        void unloadViewData(T item);

        /**
         * The user swiped the card of item away.
         */
        void onViewDismissed(T item);

        void onItemClick(DeckChildView dcv, T item);

        /**
         * There are no items left to show.
         */
        void onNoViewsToDeck();
    }

    private final ScrollView scrollView;
    private final FrameLayout stack;
    private final int touchSlop;
    private Callback<T> callback;
    private final List<T> shown = new ArrayList<>();

    public DeckView(Context context) {
        this(context, null);
    }

    public DeckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scrollView = new ScrollView(context);
        stack = new FrameLayout(context);
        scrollView.addView(stack, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCallback(Callback<T> callback) {
        this.callback = callback;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the cards from the callback's data.
     */
    public void notifyDataSetChanged() {
        if (callback == null) {
            return;
        }
        ArrayList<T> data = callback.getData();
        for (T item : shown) {
            if (data == null || !data.contains(item)) {
                callback.unloadViewData(item);
            }
        }
        shown.clear();
        stack.removeAllViews();
        if (data == null || data.isEmpty()) {
            callback.onNoViewsToDeck();
            return;
        }
        for (T item : data) {
            DeckChildView card = new DeckChildView(getContext());
            stack.addView(card);
            attachGestures(card, item);
            shown.add(item);
            callback.loadViewData(new WeakReference<>(card), item);
        }
        layoutCards();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                layoutCards();
            }
        });
    }

    /**
     * Cards are 60% of the deck's height, each a third of that below the one before.
     */
    private void layoutCards() {
        int height = getHeight();
        if (height == 0) {
            return;
        }
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        int cardHeight = height * 3 / 5;
        int step = cardHeight / 3;
        int count = stack.getChildCount();
        for (int i = 0; i < count; i++) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, cardHeight);
            params.leftMargin = margin;
            params.rightMargin = margin;
            params.topMargin = margin + i * step;
            stack.getChildAt(i).setLayoutParams(params);
        }
        stack.setMinimumHeight(count == 0 ? 0 : 2 * margin + (count - 1) * step + cardHeight);
        // The front card is the last one, so the deck starts scrolled to the end.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void attachGestures(final DeckChildView card, final T item) {
        card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClick(card, item);
            }
        });
        card.setOnTouchListener(new OnTouchListener() {
            private float downX;
            private boolean swiping;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        swiping = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        if (!swiping && Math.abs(dx) > touchSlop) {
                            swiping = true;
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            // The tap the card was tracking is dropped.
                            MotionEvent cancel = MotionEvent.obtain(event);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            v.onTouchEvent(cancel);
                            cancel.recycle();
                        }
                        if (swiping) {
                            v.setTranslationX(dx);
                            v.setAlpha(1 - Math.min(1f, Math.abs(dx) / v.getWidth()));
                            return true;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (!swiping) {
                            return false;
                        }
                        swiping = false;
                        float distance = event.getRawX() - downX;
                        if (event.getActionMasked() == MotionEvent.ACTION_UP
                                && Math.abs(distance) > v.getWidth() / 3f) {
                            dismiss(v, item, distance > 0);
                        } else {
                            v.animate().translationX(0).alpha(1).setDuration(200).start();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private void dismiss(final View card, final T item, boolean toRight) {
        card.animate()
                .translationX(toRight ? card.getWidth() : -card.getWidth())
                .alpha(0)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        card.animate().setListener(null);
                        callback.onViewDismissed(item);
                    }
                })
                .start();
    }
}
