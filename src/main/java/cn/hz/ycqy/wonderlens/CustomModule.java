package cn.hz.ycqy.wonderlens;

import android.content.Context;

import cn.hz.ycqy.wonderlens.util.FileUtil;

public class CustomModule implements com.c.a.f.a_2 {

    /**
     * No components are registered.
     */
    @Override
    public void a(Context context, com.c.a.g_2 components) {
    }

    @Override
    public void a(Context context, com.c.a.h_2 builder) {
        // Apply options to the builder here.
        builder.a(new com.c.a.d.b.b.d_2(FileUtil.getGlideCacheDir(context), 100 * 1024 * 1024));
        builder.a(com.c.a.d.a_2.PREFER_ARGB_8888);

    }
}
