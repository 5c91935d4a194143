/*
 * Keeps bitmaps in one static list so they can all be recycled together. Both methods synchronize
 * on the class, so adds and recycling from different threads do not interleave.
 */
package com.app.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图缓存: 离开页面时统一回收
 */
public class BitmapTool {
	private static final List<Bitmap> bitmapCache = new ArrayList<Bitmap>();

	public static synchronized void addBitmapCache(Bitmap bitmap) {
		bitmapCache.add(bitmap);
	}

	public static synchronized void recycleBitmapCache() {
		for (Bitmap bitmap : bitmapCache) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmapCache.clear();
	}
}
