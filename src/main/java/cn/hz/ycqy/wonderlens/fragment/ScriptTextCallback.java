/*
 * Receives the text from a JsEngine script started by NodeDetailFragment.requestScript and passes
 * it to showText, which applies it to the component manager.
 */
package cn.hz.ycqy.wonderlens.fragment;

import cn.hz.ycqy.wonderlens.c.StringCallback;

final class ScriptTextCallback implements StringCallback {
    private final NodeDetailFragment owner;

    private ScriptTextCallback(NodeDetailFragment owner) {
        this.owner = owner;
    }

    public static StringCallback create(NodeDetailFragment owner) {
        return new ScriptTextCallback(owner);
    }

    @Override
    public void onResult(String text) {
        owner.showText(text);
    }
}
