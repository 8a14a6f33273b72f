/*
 * Lazily builds one process-wide Picasso whose memory cache is an LruCache sized from a context.
 * with stores each caller's context, and getCache reads that context when it has to create the
 * cache.
 */
package com.mibelia.imagesdk.toolbox;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

public class PicassoSingleton {
    private static Context mCcontext;
    static Picasso singleton=null;
    private static LruCache lruCache;

    public static Picasso with(Context context) {
        mCcontext = context;
        if (singleton == null) {
            singleton = new Picasso.Builder(context).memoryCache(getCache()).build();
        }
        return singleton;
    }

    private static LruCache getCache() {
        if (lruCache == null) {
            lruCache = new LruCache(mCcontext);
        }
        return lruCache;
    }

    /**
     * Empties the cache and drops the reference, so the next getCache builds a new one.
     */
    public static void clearCache() {
        getCache().clear();
        lruCache = null;
    }
}
