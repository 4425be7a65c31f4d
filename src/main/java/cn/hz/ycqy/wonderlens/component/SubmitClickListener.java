/*
 * Click listener for the evaluation button on unsolved items; it forwards the click to
 * EvaluationItemHolder.submit, which sends the star picks to the check endpoint.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {
    private final EvaluationItemHolder owner;

    private SubmitClickListener(EvaluationItemHolder owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(EvaluationItemHolder owner) {
        return new SubmitClickListener(owner);
    }

    @Override
    public void onClick(View p1) {
        owner.submit(p1);
    }
}
