package com.zaltator.secondary.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.zaltator.secondary.utils.EncryptionUtils;

public class MemoryCache extends BaseImageCache{
	public static final String TAG = "MemoryCache";

	protected LruCache<String, Bitmap> mLruCache;

	/**
	 * Default level of cache, use LRU cache
	 * * */
	public MemoryCache() {
		// Defaults to one eighth of the runtime's maximum memory, and this level gets the highest
		// priority.
		this((float) 1 / 8);
		mPriority = Integer.MAX_VALUE;
	}

	/**
	 * The cache size is the given fraction (0 to 1) of the maximum memory
	 * available to the runtime
	 * */
	public MemoryCache(float lruPerc) {
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// Capacity is measured in bytes, matching sizeOf; for example a 512 MB heap at 1/8 gives
		// 67,108,864.
		final int cacheSize = (int)(maxMemory * lruPerc);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts the bitmap's pixel data in bytes; a 100x200 ARGB_8888 bitmap counts as
				// 80000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	@Override
	public void clear() {
		if(!isCache)
			return;
		mLruCache.evictAll();
	}

	/**
	 * Looks up the bitmap by the md5 of its url
	 * * */
	@Override
	public Bitmap getBitmap(String url) {
		// Reads ignore isCache, so a bitmap stored earlier is still returned while caching is off.
		return mLruCache.get(EncryptionUtils.md5(url));
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		if(!isCache)
			return;
		mLruCache.put(EncryptionUtils.md5(url), bitmap);
	}
}
