/*
 * A row view inflated from a layout that shows a Stats entry's name, its progress text and a
 * progress bar; each constructor inflates the children and setData copies the fields across.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.Stats;

public class StatsProgressView extends RelativeLayout {
    ProgressBar progressBar;
    TextView nameText, progressText;

    public StatsProgressView(Context context) {
        super(context);
        initViews();
    }

    public StatsProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StatsProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_stats_progress, this, true);

        nameText = (TextView) findViewById(R.id.name);
        progressText = (TextView) findViewById(R.id.progress_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        // Stats.progress is therefore read on a 0 to 100 scale.
        progressBar.setMax(100);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * stats must not be null; the text is shown as given rather than derived from progress, so the
     * two can differ.
     */
    public void setData(Stats stats) {
        nameText.setText(stats.name);
        progressText.setText(stats.progressStr);
        progressBar.setProgress(stats.progress);
    }
}
