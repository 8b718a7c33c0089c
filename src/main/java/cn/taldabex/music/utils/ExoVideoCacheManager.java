/*
 * Keeps one process-wide ExoPlayer media cache in a music-cache folder under the external cache
 * directory, capped at 512*1024*1024 = 536,870,912 bytes with least-recently-used eviction and
 * indexed through an ExoDatabaseProvider.
 */
package cn.taldabex.music.utils;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * 视频缓存
 * */
public abstract class ExoVideoCacheManager {

    public static Cache sCache;

    public static Cache getCache(Context context) {
        // Creates the cache on the first call and reuses it after that; SimpleCache locks its
        // folder, so a second newCache for the same folder while this one is open throws instead
        // of sharing it.
        if (sCache == null) {
            sCache = newCache(context);
        }
        return sCache;
    }

    //创建缓存
    public static Cache newCache(Context context) {
        //创建LRU策略的缓存管理器
        LeastRecentlyUsedCacheEvictor spaceEvictor = new LeastRecentlyUsedCacheEvictor(512*1024*1024);
        //创建缓存
        Cache cache = new SimpleCache(new File(context.getExternalCacheDir(), "music-cache"),spaceEvictor,new ExoDatabaseProvider(context));
        return cache;
    }

}
