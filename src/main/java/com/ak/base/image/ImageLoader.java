package com.ak.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;
import android.widget.ImageView;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.concurrent.executor.AsyncExecutor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Loads images from http(s) or file:// URLs. Decoded bitmaps are kept in a memory cache once
 * init has set it up.
 */
public final class ImageLoader {
    private static LruCache<String, Bitmap> cache;

    public static void init(Context context) {
        if (cache == null) {
            // An eighth of the heap, counted in KB.
            cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8192)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };
        }
    }

    /**
     * Loads off the main thread and sets the bitmap on the main thread; a failed load leaves the
     * view as it is.
     */
    public static void load(final String url, final ImageView view) {
        AsyncExecutor.execute(new Callable<Object>() {
            @Override
            public Object call() {
                final Bitmap bitmap = loadBitmap(url);
                if (bitmap != null) {
                    AppContext.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * Loads on the calling thread; null when the image cannot be had.
     */
    public static Bitmap loadBitmap(String url) {
        if (url == null || url.isEmpty()) return null;
        Bitmap bitmap = cache == null ? null : cache.get(url);
        if (bitmap != null) return bitmap;
        try {
            if (url.startsWith("file://")) {
                bitmap = BitmapDecoder.decodeFile(Uri.parse(url).getPath());
            } else {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                InputStream in = connection.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            ErrorLogger.warn(e);
        }
        if (bitmap != null && cache != null) cache.put(url, bitmap);
        return bitmap;
    }
}
