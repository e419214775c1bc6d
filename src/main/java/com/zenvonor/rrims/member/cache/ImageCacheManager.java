package com.zenvonor.rrims.member.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * The caches AsyncImageLoader works with: one memory cache for the whole app and a folder of
 * downloaded pictures under the app's cache directory.
 */
public class ImageCacheManager {

    /**
     * Static, so every manager shares one memory cache.
     */
    private static LruCache<String, Bitmap> memoryCache;
    private final File placardFileCache;

    public ImageCacheManager(Context context) {
        // The lock makes sure the cache is built only once when several threads start together.
        synchronized (ImageCacheManager.class) {
            if (memoryCache == null) {
                // an eighth of the heap, counted in bytes
                memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        // The size must be in bytes to match the limit above.
                        return value.getByteCount();
                    }
                };
            }
        }
        placardFileCache = new File(context.getCacheDir(), "placard");
        // The result is ignored; an existing folder is fine.
        placardFileCache.mkdirs();
    }

    public LruCache<String, Bitmap> getMemoryCache() {
        return memoryCache;
    }

    public File getPlacardFileCache() {
        return placardFileCache;
    }
}
