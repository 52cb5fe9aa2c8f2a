package com.zaltato.client.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Single-instance enum. The cache, the thread pool and the rounded and stroked flags are shared by
 * every caller.
 */
public enum BitmapManager {

	INSTANCE;

	private final Map<String, SoftReference<Bitmap>> cache;
	private final ExecutorService pool;
	/**
	 * Weak keys let image views the UI has dropped be collected. The value is the URL most
	 * recently requested for that view.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Bitmap placeholder;
	/**
	 * These flags are overwritten on each loadBitmap call, and queueJob captures their values
	 * when the job is queued.
	 */
	boolean _rounded;
	boolean _stroked;

	BitmapManager() {
		cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		// Up to 30 downloads run at the same time. Further jobs wait in the pool's queue.
		pool = Executors.newFixedThreadPool(30);
	}

	
	private InputStream fetch(String url) throws MalformedURLException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		httpGet.setHeader("Connection", "keep-alive");
		try {
			HttpResponse response = httpClient.execute(httpGet);
			return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	
	/**
	 * Retrieves a round conered bitmap
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		// Corner radius in pixels, the same for every bitmap size.
		final float roundPx = 6;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps the source pixels only where the rounded rectangle was painted, so the
		// corners outside it become transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Downloads the bitmap image given by the URL and puts it into the cache
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap downloadBitmap(String url, int width, int height) {
		return downloadBitmap(url, width, height, _rounded, _stroked);
	}

	private Bitmap downloadBitmap(String url, int width, int height, boolean rounded, boolean stroked) {
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(fetch(url));
			if (bitmap == null) {
				return null;
			}
			// A width of -1 keeps the decoded size and skips scaling, framing and rounding.
			if (width != -1){
				// With stroked set, the bitmap is scaled first and then framed. With only rounded
				// set, it is rounded at its decoded size and not scaled.
				if (stroked) {
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
					bitmap = rotateAndFrame(scaledBitmap, 0.0f);
				}
				if (rounded) {
					bitmap = getRoundedCornerBitmap(bitmap);
				}
				if (!stroked && !rounded) {
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				}
			}
			// The cache key is the URL alone, so a later request with a different size or
			// different flags gets this bitmap back.
			cache.put(url, new SoftReference<Bitmap>(bitmap));
			return bitmap;
		} catch (final MalformedURLException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes a Base64 string into a bitmap
	 * 
	 * @param data
	 * @param width
	 * @param height
	 * @return
	 * @throws IOException
	 * @throws Exception
	 */
	public Bitmap getBitmapFromBase64(String data, int width, int height) throws IOException, Exception {
		byte[] decoded = Base64.decode(data.toString());
		Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
		// A width of -1 returns the decoded bitmap at its own size.
		if (width != -1)
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		return bitmap;
	}

	/**
	 * Retrieves a bitmap from cache
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap getBitmapFromCache(String url) {
		if (cache.containsKey(url)) {
			// The soft reference may have been cleared, so this can return null even when the key
			// is present. Callers treat that as a miss.
			return cache.get(url).get();
		}

		return null;
	}

	/**
	 * Loads the bitmap into the image view, from cache or by download
	 * 
	 * @param url
	 * @param imageView
	 * @param rounded
	 * @param stroked
	 */
	public void loadBitmap(String url, ImageView imageView, int width, int height, boolean rounded, boolean stroked, boolean inCache) {
		this._rounded = rounded;
		this._stroked = stroked;
		imageViews.put(imageView, url);
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap != null) {
			Log.d("Zaltato", "Item loaded from cache: " + url);
			imageView.setImageBitmap(bitmap);
		} else {
			queueJob(url, imageView, width, height, false);
		}
	}

	/**
	 * Queues a job in the threadpool, executor by executor service
	 * 
	 * @param url
	 * @param imageView
	 * @param placeholder
	 */
	public void queueJob(final String url, final ImageView imageView, final int width, final int height, final boolean placeholder) {
		// this handler runs on the UI thread
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String tag = imageViews.get(imageView);

				// The view may have been given another URL since this job was queued. Only the
				// latest URL for the view is applied, and a null bitmap from a failed download is
				// ignored.
				if (tag != null && tag.equals(url)) {
					if (msg.obj != null) {
						imageView.setImageBitmap((Bitmap) msg.obj);
					}
				}
			}
		};

		final boolean rounded = _rounded;
		final boolean stroked = _stroked;
		pool.submit(new Runnable() {
			public void run() {
				final Bitmap bmp = downloadBitmap(url, width, height, rounded, stroked);
				Message message = Message.obtain();
				message.obj = bmp;
				Log.d("Zaltato", "Item downloaded: " + url);

				// Delivered to the thread that created the handler, so setImageBitmap runs there
				// and not on the pool thread.
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Resizes a bitmap
	 * 
	 * @param bitmap
	 * @param width
	 * @param height
	 * @return
	 */
	public Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Rotates and frames the bitmap
	 * 
	 * @param original
	 * @param degree
	 * @return
	 */
	public Bitmap rotateAndFrame(Bitmap original, float degree) {
		if (original == null) {
			return null;
		}
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
		line.setStrokeWidth(1.2f);
		line.setStyle(Paint.Style.STROKE);
		line.setColor(0xFF666666);
		double radian = Math.toRadians(degree);
		int width = original.getWidth();
		int height = original.getHeight();
		double cos = Math.abs(Math.cos(radian));
		double sin = Math.abs(Math.sin(radian));
		// size including the frame stroke on both sides
		int framedWidth = (int) (width + 2.4f);
		int framedHeight = (int) (height + 2.4f);
		// Bounding box of the framed rectangle after rotation. At 0 degrees cos is 1 and sin is 0,
		// so a 100x80 bitmap gives 102x82, and x and y are both 1.
		int newWidth = (int) (framedHeight * sin + framedWidth * cos);
		int newHeight = (int) (framedWidth * sin + framedHeight * cos);
		float x = (newWidth - width) / 2f;
		float y = (newHeight - height) / 2f;
		Bitmap result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// The canvas is rotated before drawing, so both the bitmap and its frame turn about the
		// centre of the result.
		canvas.rotate(degree, newWidth / 2f, newHeight / 2f);
		canvas.drawBitmap(original, x, y, paint);

		canvas.drawRect(x, y, width + x, height + y, line);
		return result;
	}

	/**
	 * Sets the placeholder bitmap
	 * 
	 * @param bitmap
	 */
	public void setPlaceholder(Bitmap bitmap) {
		placeholder = bitmap;
	}
}
