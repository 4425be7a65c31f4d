/*
 * Displays section text converted from BB code to HTML and rendered as spans through a font tag
 * handler. The text is aligned left, centre or right as the section asks. Foldable sections
 * collapse to four lines with a toggle that switches between four lines and unlimited. The fold
 * check is posted to run after layout, because the line count is only known once the text has been
 * laid out.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.util.html.FontTagHandler;
import cn.hz.ycqy.wonderlens.util.html.HtmlUtils;

public class FoldTextViewHolder extends BaseViewHolder {
    private TextView contentView;
    private View foldView;
    private final int foldLines = 4;

    public FoldTextViewHolder(View itemView) {
        super(itemView);
        contentView = (TextView) itemView.findViewById(R.id.tvContent);
        foldView = itemView.findViewById(R.id.foldView);
        foldView.setOnClickListener(foldClickListener);
    }

    private View.OnClickListener foldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onFoldClick(view);
        }
    };
    /**
     * Posted from bindContent so updateFoldState runs after the text has been measured; before
     * layout, getLineCount has no lines to report.
     */
    private Runnable foldRunnable = new Runnable() {
        @Override
        public void run() {
            updateFoldState();
        }
    };

    final void updateFoldState() {
        int lineCount = contentView.getLineCount();
        // More than four lines: clamp to four and show the expand icon; otherwise the toggle is
        // hidden.
        if (lineCount > foldLines) {
            contentView.setMaxLines(foldLines);
            foldView.setBackgroundResource(R.drawable.fold_more);
            foldView.setVisibility(View.VISIBLE);
        } else
            foldView.setVisibility(View.GONE);
    }

    private void onFoldClick(View view) {
        int maxLines = contentView.getMaxLines();
        // A limit above four means the text is expanded (unlimited), so the tap collapses it;
        // otherwise it expands.
        if (maxLines > foldLines) {
            contentView.setMaxLines(foldLines);
            foldView.setBackgroundResource(R.drawable.fold_more);
        } else {
            contentView.setMaxLines(Integer.MAX_VALUE);
            contentView.postInvalidate();
            foldView.setBackgroundResource(R.drawable.fold_back);
        }
    }

    @Override
    protected void bindContent() {
        String content = section.contentAsString();
        String alignment = section.getAlign();
        if (TextUtils.isEmpty(content))
            contentView.setText("");
        else {
            String sStr = content;

            String html = HtmlUtils.bbCodeToHtml(sStr);

            CharSequence spanned = Html.fromHtml(html, null, new FontTagHandler());
            contentView.setText(spanned);
        }
        // Any other or missing alignment falls back to left.
        if ("center".equals(alignment)) {
            contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if ("right".equals(alignment)) {
            contentView.setGravity(Gravity.RIGHT);
        } else
            contentView.setGravity(Gravity.LEFT);

        boolean foldable = section.getFoldable();
        if (foldable) {
            contentView.post(foldRunnable);
        } else {
            foldView.setVisibility(View.GONE);
            // Undoes any fold left from an earlier binding of this recycled view.
            contentView.setMaxLines(Integer.MAX_VALUE);

        }
    }

}
