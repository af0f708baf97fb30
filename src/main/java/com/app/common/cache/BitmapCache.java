/*
 * Holds decoded bitmaps in memory for Volley's ImageLoader, keyed by the string it passes to
 * getBitmap and putBitmap; the LruCache drops least recently used entries once their summed bytes
 * pass MAX_SIZE.
 */
package com.app.common.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Class name : BitmapCache.java <br>
 * Description : Volley 图片内存缓存，按字节数限制在 10MB 以内 <br>
 */
public class BitmapCache implements ImageCache {

    private static final int MAX_SIZE = 10 * 1024 * 1024;

    private LruCache<String, Bitmap> mCache;

    public BitmapCache() {
        mCache = new LruCache<String, Bitmap>(MAX_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Size in bytes, so the limit counts bytes: a 100x100 ARGB_8888 bitmap has 400 row
                // bytes and counts as 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
