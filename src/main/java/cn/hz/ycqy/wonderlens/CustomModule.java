/*
 * Configures Glide. Images are cached on disk in FileUtil's Glide cache directory, capped at 100 *
 * 1024 * 1024 = 104,857,600 bytes, and bitmaps are decoded preferring ARGB_8888. No extra
 * components are registered.
 */
package cn.hz.ycqy.wonderlens;

import android.content.Context;

import cn.hz.ycqy.wonderlens.util.FileUtil;

public class CustomModule implements com.bumptech.glide.module.GlideModule {

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide components) {
    }

    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        // Apply options to the builder here.
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.DiskLruCacheFactory(FileUtil.getGlideCacheDir(context), 100 * 1024 * 1024));
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);

    }
}
