/*
 * Cycles a list of strings through a TextSwitcher, sliding each one upward and holding it for a
 * set time before showing the next. setAnimTime installs this view as the view factory and sets
 * the slide animations. setTextStillTime creates the Handler that drives the cycle. Both must run
 * before setTextList or start, because start uses the handler and the texts need views from the
 * factory. Handler message 0 shows the next string and reschedules itself; message 1 cancels the
 * pending tick. Clicks report the list position of the string currently on screen.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.hz.ycqy.wonderlens.R;

import java.util.ArrayList;

/**
 * 无限轮询文字内容
 */

public class VerticalTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private Context context;
    private Handler handler;
    /**
     * -1 means nothing shown yet, and the first tick raises it to 0. It keeps growing and is
     * reduced modulo the list size wherever it is used.
     */
    private int currentIndex = -1;
    private ArrayList<String> texts;
    private OnItemClickListener listener;

    public VerticalTextview(Context context) {
        this(context, null);
        this.context = context;
    }

    public VerticalTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        texts = new ArrayList<>();
    }

    @Override
    public View makeView() {
        TextView t = new TextView(context);
        t.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        t.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        t.setMaxLines(1);
        t.setTextColor(getResources().getColor(R.color.text_black));
        t.setTextSize(12);
        t.setClickable(true);
        t.setOnClickListener(v -> onTextClick(v));
        return t;
    }

    final void onTextClick(View v) {
        if (listener != null && texts.size() > 0 && currentIndex != -1) {
            // Example: with 3 texts and currentIndex 7, position 7 % 3 = 1 is reported.
            listener.onItemClick(currentIndex % texts.size());
        }
    }

    /**
     * 设置停留时间
     */
    public void setTextStillTime(final long stillTime) {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Dropping queued ticks first keeps a single cycle alive even if start was
                        // called while a tick was pending.
                        removeMessages(0);
                        if (texts.size() > 0) {
                            currentIndex++;
                            setText(texts.get(currentIndex % texts.size()));
                        }
                        // The tick is rescheduled even when the list is empty, so the loop keeps
                        // checking until message 1 cancels it.
                        handler.sendEmptyMessageDelayed(0, stillTime);
                        break;
                    case 1:
                        handler.removeMessages(0);
                        break;
                }
            }
        };
    }

    public void start() {
        // Clearing queued ticks before sending an immediate one keeps repeated start calls from
        // running parallel cycles.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }


    public void stop() {
        handler.sendEmptyMessage(1);
    }


    /**
     * 连续滚动时间
     */

    public void setAnimTime(long animTime) {
        setFactory(this);
        // The pixel offset equals animTime, so a 300 ms animation also slides 300 px: in from 300
        // below, then out to 300 above.
        Animation inAnim = new TranslateAnimation(0, 0, animTime, 0);// 向上
        inAnim.setDuration(animTime);
        inAnim.setInterpolator(new AccelerateInterpolator());
        Animation outAnim = new TranslateAnimation(0, 0, 0, -animTime);// 向上
        outAnim.setDuration(animTime);
        outAnim.setInterpolator(new AccelerateInterpolator());
        setInAnimation(inAnim);
        setOutAnimation(outAnim);
    }


    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }


    public void setTextList(ArrayList<String> texts) {
        this.texts.clear();
        this.texts.addAll(texts);
        // Resetting to -1 makes the immediate tick from start show the first string of the new
        // list.
        currentIndex=-1;
        start();
    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
