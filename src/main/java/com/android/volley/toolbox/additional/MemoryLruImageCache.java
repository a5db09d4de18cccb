package com.android.volley.toolbox.additional;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.fennelin.locker.util.Logger;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * sizeOf counts bytes, so maxSize is a byte budget. Entries leaving the LRU stay reachable through
 * softCache until the GC clears them.
 */
public class MemoryLruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    private final String tag = getClass().getSimpleName();

    /**
     * soft cache holding bitmaps removed from the LRU cache
     */
    Map<String, SoftReference<Bitmap>> softCache = new HashMap<String, SoftReference<Bitmap>>();

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        retainEvictedInSoftCache(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return bitmapSize(key, value);
    }

    public MemoryLruImageCache(int maxSize) {
        super(maxSize);
    }

    protected int bitmapSize(String key, Bitmap value) {
        // The docs recommend using getByteCount(), however the attribute wasn't introduced until API 12
        // reuse the old method of getting the approx. size, which probably works well enough
        return value.getRowBytes() * value.getHeight();
    }

    /**
     * Get requested image. first check the LRU cache and then the soft cache
     *
     * @return null if both caches misses
     */
    @Override
    public Bitmap getBitmap(String url) {
        Logger.debug(tag, "Retrieved item from Mem Cache");
        Bitmap bitmap = get(url);
        if (bitmap == null) {
            // A soft-cache hit is not put back into the LRU, and softCache entries are never
            // removed, even after they are cleared.
            SoftReference<Bitmap> sf = softCache.get(url);
            if (sf != null) bitmap = sf.get();
        }
        return bitmap;
    }

    /**
     * Adds the bitmap to the LRU cache.
     */
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        Logger.debug(tag, "Added item to Mem Cache");
        put(url, bitmap);
    }

    /**
     * Keeps a bitmap removed from the LRU cache reachable through the soft cache.
     */
    protected void retainEvictedInSoftCache(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        // This runs on replacement and removal as well as eviction. The reference for the key
        // always ends on oldValue, the bitmap last held for it.
        SoftReference<Bitmap> sf = softCache.get(key);
        if (sf == null) {
            softCache.put(key, new SoftReference<Bitmap>(oldValue));
        } else {
            if (sf.get() != oldValue) {
                softCache.put(key, new SoftReference<Bitmap>(oldValue));
            }
        }
    }
}
