/*
 * Memory cache of bitmaps for Volley's ImageLoader, keyed by URL and bounded by total bytes,
 * evicting the least recently used bitmaps first.
 */
package com.solrefen.utilis;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageCache {

	public LruBitmapCache(int maxSize) {
		super(maxSize);
	}

	/** About three screens of ARGB_8888 pixels, in bytes. */
	public static int getCacheSize(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// For a 1080 by 1920 screen this gives 1080*1920*4*3 = 24,883,200 bytes.
		return displayMetrics.widthPixels * displayMetrics.heightPixels * 4 * 3;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Measured in bytes so entry sizes match the byte budget from getCacheSize.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
