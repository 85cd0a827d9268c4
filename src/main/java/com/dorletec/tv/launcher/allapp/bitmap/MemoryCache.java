package com.dorletec.tv.launcher.allapp.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide LRU of bitmaps bounded by their byte size. Evicted or released bitmaps are only
 * dropped, never recycled, since views may still show them.
 */
public class MemoryCache {

	private static MemoryCache memoryCache;

	private final LruCache<String, Bitmap> cache;

	private MemoryCache(int maxBytes) {
		cache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/**
	 * The first call fixes the size; later calls get the same cache.
	 */
	public static synchronized MemoryCache getInstance(int maxBytes) {
		if (memoryCache == null) {
			memoryCache = new MemoryCache(maxBytes);
		}
		return memoryCache;
	}

	public Bitmap getBitmap(String key) {
		return cache.get(key);
	}

	/**
	 * A null bitmap is not stored.
	 */
	public void putBitmap(String key, Bitmap bitmap) {
		if (bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	public void release(String key) {
		cache.remove(key);
	}
}
