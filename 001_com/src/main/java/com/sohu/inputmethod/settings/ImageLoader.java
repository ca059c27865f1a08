package com.sohu.inputmethod.settings;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The hot-word page's images by URL: kept in memory once loaded, else read from the hot-word
 * cache or downloaded into it (HotdictUtil).
 */
public class ImageLoader {

    /** Told the image of a view once it is loaded, null when it could not be; on a worker thread. */
    public interface ImageCallback {
        void imageLoaded(HotdictImageView imageView, Bitmap bitmap);
    }

    /**
     * Soft references let the system free images under memory pressure; they are then loaded
     * again. Worker threads write here, hence the concurrent map.
     */
    private final Map<String, SoftReference<Bitmap>> mImageCache =
            new ConcurrentHashMap<String, SoftReference<Bitmap>>();

    public Map<String, SoftReference<Bitmap>> getImageCache() {
        return mImageCache;
    }

    private Bitmap inMemory(String url) {
        // ConcurrentHashMap takes no null key, so a null URL is never looked up.
        SoftReference<Bitmap> ref = url == null ? null : mImageCache.get(url);
        return ref == null ? null : ref.get();
    }

    private Bitmap keep(String url, Bitmap bitmap) {
        if (bitmap != null) {
            // A failed load is not kept, so the next request tries again.
            mImageCache.put(url, new SoftReference<Bitmap>(bitmap));
        }
        return bitmap;
    }

    /** The full-size image, downloaded when it is not cached and download is set; else null. */
    public Bitmap loadBitmap(String url, boolean download) {
        Bitmap bitmap = inMemory(url);
        if (bitmap == null && url != null) {
            // Entries are keyed by URL alone, so a full-size and a sized image share one entry,
            // and the last one kept wins.
            bitmap = keep(url, download ? HotdictUtil.loadImage(url) : HotdictUtil.loadCachedImg(url));
        }
        return bitmap;
    }

    /**
     * The image of the view's URL, in the size the view needs, when it is in memory; else null, and
     * the callback gets it once it is read or downloaded.
     */
    public Bitmap loadBitmap(final HotdictImageView imageView, final ImageCallback callback) {
        final String url = (String) imageView.getTag();
        Bitmap bitmap = inMemory(url);
        if (bitmap == null) {
            // One thread per miss: two calls for the same URL before it arrives download it twice.
            new Thread() {
                public void run() {
                    // Runs on the worker thread; the callback must move to the UI thread before
                    // touching the view.
                    callback.imageLoaded(imageView,
                            keep(url, HotdictUtil.loadImage(url, imageView.getRequireSize())));
                }
            }.start();
        }
        return bitmap;
    }
}
