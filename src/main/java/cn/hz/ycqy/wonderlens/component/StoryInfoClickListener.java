/*
 * Click listener that passes every click to the owning StoryInfoComponent's requestCheck, along
 * with the clicked view; instances are made only through create.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class StoryInfoClickListener implements View.OnClickListener {

    private final StoryInfoComponent owner;

    private StoryInfoClickListener(StoryInfoComponent owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(StoryInfoComponent owner) {
        return new StoryInfoClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        owner.requestCheck(v);
    }
}
