/*
 * Memory cache for Volley's ImageLoader: an LruCache keyed by URL that weighs each bitmap in
 * kilobytes, so the constructor's limit is in KB.
 */
package com.galratix.asdk.core.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley の ImageLoader 用のメモリキャッシュ。サイズは KB 単位で数えます。
 */
public class ImageCacheLoader implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> mCache;

    /**
     * @param maxKb キャッシュの最大サイズ(KB)
     */
    public ImageCacheLoader(int maxKb) {
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Integer division rounds down: a 40000-byte bitmap weighs 39, and one under 1024
                // bytes weighs 0.
                return value.getByteCount() / 1024;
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
