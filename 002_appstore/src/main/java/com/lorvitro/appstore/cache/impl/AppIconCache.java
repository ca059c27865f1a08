/*
 * Keeps decoded bitmaps in memory in two levels, and every instance shares them because both maps
 * are static. put stores into a hard map that holds at most 16 entries in least-recently-used
 * order; once a put goes past that, the oldest entry moves into a soft-reference map, where the
 * garbage collector may reclaim its bitmap. get checks the hard map first, then the soft map, and
 * drops soft entries whose bitmap is gone.
 */
package com.lorvitro.appstore.cache.impl;

import android.graphics.Bitmap;

import com.lorvitro.appstore.cache.CacheService;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实现icon内存缓存,使用SoftReference机制
 */
public class AppIconCache extends CacheService {

    // 软引用机制
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache =
            new ConcurrentHashMap<String, SoftReference<Bitmap>>(8);
    // 第一级缓存的大小
    private static final int HARD_CACHE_CAPACITY = 16;
    /**
     * Access-ordered LinkedHashMap: removeEldestEntry runs after each put, so the 17th distinct
     * key evicts the least recently used entry.
     */
    private static final HashMap<String, Bitmap> sHardBitmapCache =
            new LinkedHashMap<String, Bitmap>(8, 0.75f, true) {

                private static final long serialVersionUID = -57738079457331894L;

                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                    if (size() > HARD_CACHE_CAPACITY) {
                        // 当第一级缓存大小大于16的时候,就把最老的加入软引用缓存中
                        sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest
                                .getValue()));
                        return true;
                    }
                    return false;
                }
            };

    @Override
    public void put(String key, Object obj) {
        // The hard map has no locking of its own, so each read and write takes its monitor; the
        // cast throws ClassCastException for a value that is not a Bitmap.
        synchronized (sHardBitmapCache) {
            if (sHardBitmapCache != null) {
                sHardBitmapCache.put(key, (Bitmap) obj);
            }
        }
    }

    @Override
    public Object get(String key) {
        // 第一级缓存中通过key找存放的bitmap
        synchronized (sHardBitmapCache) {
            final Bitmap bitmap = sHardBitmapCache.get(key);
            if (bitmap != null) {
                // 把存放的bitmap移到最前变成最新的
                sHardBitmapCache.remove(key);
                sHardBitmapCache.put(key, bitmap);
                return bitmap;
            }
        }

        // 第一级找不到，就从第二级软引用缓存中找
        SoftReference<Bitmap> reference = sSoftBitmapCache.get(key);
        // A soft-level hit is returned without being moved back into the hard map.
        if (reference != null) {
            final Bitmap bitmap = reference.get();
            if (bitmap != null) {
                return bitmap;
            } else {
                // reference有值，bitmap没值，则移除，加强健壮
                sSoftBitmapCache.remove(key);
            }
        }
        return null;
    }

    @Override
    @Deprecated
    public void remove(String key) {
        // do nothing
    }
}
