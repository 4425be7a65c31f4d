/*
 * Hides the spacer for the section flagged first and shows it for every other section; both
 * branches are set because recycled views keep their previous visibility.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.view.View;
import android.widget.Space;

import cn.hz.ycqy.wonderlens.R;

public class SpaceViewHolder extends BaseViewHolder {
    private Space spaceView;

    public SpaceViewHolder(View itemView) {
        super(itemView);
        spaceView = (Space) itemView.findViewById(R.id.firstSpace);
    }

    @Override
    protected void bindContent() {
        if (section.isFirst) {
            spaceView.setVisibility(View.GONE);
        } else {
            spaceView.setVisibility(View.VISIBLE);
        }
    }

}
