package cn.hz.ycqy.wonderlens.c;

import b.ac;

final class PullBodyAction
        implements g.c.b_2 {
    private final String[] results;

    private PullBodyAction(String[] results) {
        this.results = results;
    }

    public static g.c.b_2 of(String[] results) {
        return new PullBodyAction(results);
    }

    @Override
    public void a(Object object) {
        JsBridge.readPullBody(this.results, (ac) object);
    }
}
