/*
 * Wraps Volley's ImageLoader with an LruCache memory cache and a disk-cached request queue built
 * in create. Extra get overloads add rounded corners through a wrapping listener, or record the
 * returned containers under a tag so cancelAlbumImgLoader can cancel them together.
 * getBitmapFromCache reads the same LruCache directly by rebuilding Volley's cache key, so a
 * bitmap is found only after a request with that URL and size has loaded it.
 */
package com.yy.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Volley 图片加载(内存缓存): 圆角的重载、按标签取消的相册请求、从缓存直接取图
 */
public class YYImageLoader extends ImageLoader {
	/**
	 * The same LruCache the ImageCache given to super uses, kept here for direct lookups.
	 */
	private final LruCache<String, Bitmap> cache;
	/**
	 * Containers stay listed until cancelAlbumImgLoader removes their tag.
	 */
	private final HashMap<String, List<ImageContainer>> taggedRequests = new HashMap<String, List<ImageContainer>>();

	public static YYImageLoader create(Context context) {
		// Capacity is an eighth of the heap limit in bytes, and sizeOf counts each bitmap's bytes:
		// a 256 MB limit gives 32 MB of bitmaps.
		LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		// HurlStack 的请求队列(Volley.newRequestQueue 还要 AndroidHttpClient)
		RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
				new BasicNetwork(new HurlStack()));
		// The queue's dispatchers must be started before any request can run.
		queue.start();
		return new YYImageLoader(queue, cache);
	}

	private YYImageLoader(RequestQueue queue, final LruCache<String, Bitmap> cache) {
		super(queue, new ImageCache() {
			@Override
			public Bitmap getBitmap(String key) {
				return cache.get(key);
			}

			@Override
			public void putBitmap(String key, Bitmap bitmap) {
				cache.put(key, bitmap);
			}
		});
		this.cache = cache;
	}

	/** isCache: Volley 总是缓存 */
	public ImageContainer get(String url, ImageListener listener, int maxWidth, int maxHeight, boolean isCache) {
		// isCache is ignored; requests use the memory cache either way.
		return get(url, listener, maxWidth, maxHeight);
	}

	/** radius 大于0时图片切成圆角 */
	public ImageContainer get(String url, ImageListener listener, int maxWidth, int maxHeight, float radius) {
		// The cache keeps the unrounded bitmap, since only the listener rounds; radius is
		// truncated to int, so 2.9 becomes 2.
		return get(url, radius > 0 ? roundListener(listener, (int) radius) : listener, maxWidth, maxHeight);
	}

	public ImageContainer get(String url, ImageListener listener, int maxWidth, int maxHeight, boolean isCache, float radius) {
		return get(url, listener, maxWidth, maxHeight, radius);
	}

	/** 带标签的请求，cancelAlbumImgLoader(tag) 一起取消 */
	public ImageContainer get(String url, String tag, ImageListener listener, int maxWidth, int maxHeight) {
		// Volley's ImageLoader.get must run on the main thread, so taggedRequests is filled only
		// there.
		ImageContainer container = get(url, listener, maxWidth, maxHeight);
		List<ImageContainer> list = taggedRequests.get(tag);
		if (list == null) {
			list = new ArrayList<ImageContainer>();
			taggedRequests.put(tag, list);
		}
		list.add(container);
		return container;
	}

	public void cancelAlbumImgLoader(String tag) {
		// Removing first means a second cancel for the same tag does nothing.
		List<ImageContainer> list = taggedRequests.remove(tag);
		if (list != null) {
			for (ImageContainer container : list) {
				container.cancelRequest();
			}
		}
	}

	/** 按 get(url, listener, maxWidth, maxHeight) 的缓存键取 */
	public Bitmap getBitmapFromCache(String url, int maxWidth, int maxHeight) {
		// Must match the key Volley builds for a request with CENTER_INSIDE scaling; any other
		// size or scale type misses and returns null.
		return cache.get("#W" + maxWidth + "#H" + maxHeight + "#S" + ImageView.ScaleType.CENTER_INSIDE.ordinal() + url);
	}

	public Bitmap getBitmapFromCache(String url, int maxWidth, int maxHeight, int radius) {
		Bitmap bitmap = getBitmapFromCache(url, maxWidth, maxHeight);
		// Rounds a new copy on each call; the cached bitmap keeps square corners.
		return bitmap != null ? ImageUtil.getRoundedCornerBitmap(bitmap, radius) : null;
	}

	/** 把圆角图交给 listener，地址不变(VolleyUtil 用它对照视图的 tag) */
	private ImageListener roundListener(final ImageListener listener, final int radius) {
		return new ImageListener() {
			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();
				// The bitmap-less immediate callback passes through unchanged, so VolleyUtil can
				// still show its default; a loaded bitmap is replaced by a rounded copy in a new
				// container that keeps the request URL for the tag check.
				listener.onResponse(bitmap == null ? response : new ImageContainer(
						ImageUtil.getRoundedCornerBitmap(bitmap, radius), response.getRequestUrl(), null, null), isImmediate);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error);
			}
		};
	}
}
