/*
 * Loads a picture for an ImageView from the shared memory cache, else on a background pool from
 * the file cache or the network. A background result goes into the memory cache and is posted to
 * the main thread. It is set on the view there only if the view's tag still equals the url, so the
 * caller must set that tag before asking.
 */
package com.zenvonor.rrims.member.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.zenvonor.rrims.member.utils.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from memory, then from the file cache, then from the network. A picture loaded
 * in the background is shown only if the view's tag is still its url.
 */
public class AsyncImageLoader {
    private static final String TAG_LOG = AsyncImageLoader.class.getSimpleName();
    /**
     * Shared by every loader instance: at most three pictures load at once and further requests
     * wait in the queue.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "AsyncImageLoader");
        thread.setDaemon(true);
        return thread;
    });

    private final LruCache<String, Bitmap> memoryCache;
    private final File fileCache;
    /**
     * Views may only be changed on the main thread, so background results are posted through this
     * handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AsyncImageLoader(Context context, LruCache<String, Bitmap> memoryCache, File fileCache) {
        this.memoryCache = memoryCache;
        this.fileCache = fileCache;
    }

    /**
     * @param useFileCache also read and keep the picture in the file cache
     * @return the picture if it is in memory; else null, and it is loaded into the view later
     */
    public Bitmap loadBitmap(final ImageView imageView, final String url, final boolean useFileCache) {
        // A memory hit is returned at once and does not touch the view; the caller must set it
        // itself.
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        POOL.execute(() -> {
            final Bitmap loaded = load(url, useFileCache);
            // On failure the view keeps whatever it already shows.
            if (loaded == null) {
                return;
            }
            // Cached even when the view has moved on, so a later call for the same url hits
            // memory.
            memoryCache.put(url, loaded);
            mainHandler.post(() -> {
                // Skips views that were reused for another url while this one loaded.
                if (url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(loaded);
                }
            });
        });
        return null;
    }

    private Bitmap load(String url, boolean useFileCache) {
        // Names the file by the MD5 hex of the url, always 32 characters, so any url gives a valid
        // file name.
        File file = new File(fileCache, MD5Util.encode(url));
        try {
            // A file that fails to decode gives null, so the loader falls through to the network
            // and may overwrite the file.
            if (useFileCache && file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    return bitmap;
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect fails after 5 seconds; each read fails after 30 seconds without data.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            // The whole body is kept in memory so the same bytes can both be decoded and written
            // to the file.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                // Runs even when reading throws.
                conn.disconnect();
            }
            byte[] data = bytes.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Only bytes that decode into a picture are saved, so an error page never enters the
            // file cache.
            if (bitmap != null && useFileCache) {
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
            }
            return bitmap;
        } catch (IOException e) {
            Log.w(TAG_LOG, "cannot load " + url + ": " + e);
            return null;
        }
    }
}
