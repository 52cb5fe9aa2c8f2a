package com.garmeza.sdk.utils.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.garmeza.sdk.utils.LruCache;

/**
 * Holds the Volley ImageLoader that loads the reward images, with a memory cache of decoded
 * bitmaps in front of it.
 *
 * With CacheType.DISK the downloaded image files are kept on disk by the RequestQueue's own HTTP
 * cache (Volley.newRequestQueue gives it one), and the bitmap memory cache takes an eighth of the
 * heap. With CacheType.MEMORY only the bitmap memory cache exists, of cacheSize bytes.
 */
public class ImageCacheManager {

	public enum CacheType {
		DISK,
		MEMORY
	}

	private static ImageCacheManager instance = null;

	private ImageLoader imageLoader = null;

	public static ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	/**
	 * uniqueName, compressFormat and quality describe a bitmap disk cache; none is kept here, since
	 * the request queue already caches the image files.
	 */
	public void init(Context context, RequestQueue requestQueue, String uniqueName, int cacheSize,
			Bitmap.CompressFormat compressFormat, int quality, CacheType type) {
		int memoryBytes = (type == CacheType.MEMORY) ? cacheSize : (int) (Runtime.getRuntime().maxMemory() / 8);
		imageLoader = new ImageLoader(requestQueue, new BitmapMemoryCache(memoryBytes));
	}

	/**
	 * Null until init has run.
	 */
	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Least recently used bitmaps are dropped once their bytes exceed the limit.
	 */
	private static class BitmapMemoryCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

		BitmapMemoryCache(int maxBytes) {
			super(maxBytes);
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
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
}
