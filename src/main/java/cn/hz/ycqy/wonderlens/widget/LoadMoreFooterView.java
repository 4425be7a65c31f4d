package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreFooterLayout;

import cn.hz.ycqy.wonderlens.R;

/**
 * Load-more footer. It shows pull hints while dragging and a spinner once loading starts.
 */
public class LoadMoreFooterView extends SwipeLoadMoreFooterLayout {

    private ImageView successIcon;
    private TextView loadMoreText;
    private ProgressBar loadingBar;
    /**
     * Left at 0, so every upward pull shows the release text.
     */
    private int pullThreshold;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadMoreText = (TextView) findViewById(R.id.tvLoadMore);
        successIcon = (ImageView) findViewById(R.id.ivSuccess);
        loadingBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    public void c() {

    }

    @Override
    public void d() {
        loadingBar.setVisibility(GONE);
        successIcon.setVisibility(VISIBLE);
    }

    @Override
    public void e() {
        successIcon.setVisibility(GONE);
    }

    @Override
    public void onMove(int distance, boolean isComplete, boolean isAutoRefresh) {
        // Once complete, the texts and icons are left as they are.
        if(!isComplete) {
            successIcon.setVisibility(GONE);
            loadingBar.setVisibility(GONE);
            // The distance is negative when pulling up, so it is negated before the comparison.
            if(-distance >= pullThreshold) {
                loadMoreText.setText("松开加载更多");
            } else {
                loadMoreText.setText("查看更多");
            }
        }
    }

    @Override
    public void b() {
        loadMoreText.setText("正在加载");
        loadingBar.setVisibility(VISIBLE);
    }

    @Override
    public void a() {
        successIcon.setVisibility(GONE);
    }
}
