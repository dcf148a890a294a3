/*
 * Sets Glide's options before first use. The disk cache goes in the app's internal cache directory
 * under "glide_cache", capped by ConfigConstants.MAX_CACHE_DISK_SIZE, and bitmaps are decoded
 * preferring ARGB_8888. The memory cache and the bitmap pool are both sized from ConfigConstants.
 * No extra components are registered.
 */
package com.solrelin.jl.wydoctor.Glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

public class GlideConfigModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        //配置disk cache路径和缓存空间
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide_cache", ConfigConstants.MAX_CACHE_DISK_SIZE));

        builder.setMemoryCache(new LruResourceCache(ConfigConstants.MAX_CACHE_MEMORY_SIZE));
        // The bitmap pool gets the same byte budget as the memory cache, so together they may hold
        // up to half the maximum heap (1/4 + 1/4).
        builder.setBitmapPool(new LruBitmapPool(ConfigConstants.MAX_CACHE_MEMORY_SIZE));

        //加载出来的图片保存格式为ARGB-8888
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {


    }
}
