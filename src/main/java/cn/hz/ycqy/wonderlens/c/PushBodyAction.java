package cn.hz.ycqy.wonderlens.c;

import b.ac;

final class PushBodyAction
        implements g.c.b_2 {
    private final String[] results;

    private PushBodyAction(String[] results) {
        this.results = results;
    }

    public static g.c.b_2 of(String[] results) {
        return new PushBodyAction(results);
    }

    @Override
    public void a(Object object) {
        JsBridge.readPushBody(this.results, (ac) object);
    }
}
