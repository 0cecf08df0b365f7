package com.galmelor.pointer.lib.ui;

import android.graphics.Bitmap;

class BitmapLruCache extends android.support.v4.util.LruCache<String, Bitmap> {

    final MapServicesActivity activity;

    BitmapLruCache(MapServicesActivity activity, int maxSize) {
        super(maxSize);
        this.activity = activity;
    }

    /**
     * Integer division truncates: 1,000,000 gives 976, and anything under 1024 counts as 0.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return android.support.v4.graphics.BitmapCompat.getAllocationByteCount(value) / 1024;
    }
}
