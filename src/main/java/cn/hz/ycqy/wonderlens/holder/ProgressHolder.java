/*
 * Shows a titled progress bar for a section. The ratio is cut to a whole percent and shown as text
 * beside the bar, except that at exactly 100 a success icon replaces the text.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;

/** 展示工作进度的视图 */
public class ProgressHolder extends BaseViewHolder {
    private ProgressBar progressBar;
    private TextView progressView, titleView;
    private ImageView iconView; // 进度100%时显示完成图标

    public ProgressHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        progressView = (TextView) itemView.findViewById(R.id.tvProgress);
        iconView = (ImageView) itemView.findViewById(R.id.ivSuccess);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
    }

    @Override
    protected void bindContent() {
        titleView.setText(section.contentAsString());
        // The cast truncates, so 99.9 becomes 99 and still shows "99%". The icon appears only for
        // ratios from 100 up to just below 101.
        int progress = (int) section.getRatio();
        // Exactly one of the percent text and the success icon is visible after each bind.
        if (progress == 100) {
            progressView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            progressView.setText(progress + "%");
        }
        progressBar.setProgress(progress);
    }
}
