/*
 * Holds the app's one Volley RequestQueue and an ImageLoader backed by a small in-memory bitmap
 * cache. init builds the instance once from a context, and getInstance returns it, or null if init
 * has not run yet. Requests elsewhere in the app are queued through addToRequestQueue.
 */
package com.lorverex.lspo.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的Volley请求队列和图片加载器。MainActivity启动时调用init，之后各处用getInstance()。
 */
public class HttpManager {
    private static HttpManager mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private HttpManager(Context context) {
        // The queue is built from the application context, so its lifetime is not tied to the
        // activity passed to init.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // 内存中最多保留20张图片
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    /**
     * Creates the one instance; later calls keep the queue already made.
     */
    public static void init(Context context) {
        if (mInstance == null) {
            mInstance = new HttpManager(context);
        }
    }

    public static HttpManager getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
