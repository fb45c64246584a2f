package com.synerel.sff12;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews, through a memory cache and the FileCache disk cache.
 * The stub drawable is shown until the image arrives; a null or empty URL, or one ending in
 * "null" (an SQL prefix joined to a missing name), leaves the stub.
 */
public class ImageLoader {

	public static final String TAG = ImageLoader.class.getSimpleName();

	private static final int TIMEOUT_MS = 30000;

	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

	private final FileCache fileCache;
	private final int stubId;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The URL each view is waiting for, so a recycled view does not get an older image. */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context, int stubId) {
		this.fileCache = new FileCache(context);
		this.stubId = stubId;
	}

	/** Shows the image as the view's picture. */
	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		display(url, activity, imageView, false);
	}

	/** Shows the image as the view's background. */
	public void DisplayImageBackground(String url, Activity activity, ImageView imageView) {
		display(url, activity, imageView, true);
	}

	/**
	 * Loads the image at once on the calling thread, scaled down to about size pixels, and
	 * returns it as a BitmapDrawable, or null when it cannot be loaded.
	 */
	public Drawable getDrawable(Context context, String url, int size) {
		if (isEmptyUrl(url)) {
			return null;
		}
		String key = url + "#" + size;
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap == null) {
			bitmap = getBitmap(url, size);
			if (bitmap != null) {
				memoryCache.put(key, bitmap);
			}
		}
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	private void display(final String url, Activity activity, final ImageView imageView, final boolean background) {
		if (imageView == null) {
			return;
		}
		show(imageView, null, background);
		if (isEmptyUrl(url)) {
			imageViews.remove(imageView);
			return;
		}
		imageViews.put(imageView, url);
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			show(imageView, cached, background);
			return;
		}
		final Activity act = activity;
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				if (isReused(imageView, url)) {
					return;
				}
				final Bitmap bitmap = getBitmap(url, 0);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				Runnable setter = new Runnable() {
					@Override
					public void run() {
						if (!isReused(imageView, url)) {
							show(imageView, bitmap, background);
						}
					}
				};
				if (act != null) {
					act.runOnUiThread(setter);
				} else {
					mainHandler.post(setter);
				}
			}
		});
	}

	/** Null bitmap means the stub. */
	@SuppressWarnings("deprecation")
	private void show(ImageView imageView, Bitmap bitmap, boolean background) {
		if (background) {
			if (bitmap == null) {
				imageView.setBackgroundResource(stubId);
			} else {
				imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
			}
		} else {
			if (bitmap == null) {
				imageView.setImageResource(stubId);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * True when the view has since been given another URL, either through this loader or
	 * through its tag (callers that use tags set the tag to the URL before calling).
	 */
	private boolean isReused(ImageView imageView, String url) {
		if (!url.equals(imageViews.get(imageView))) {
			return true;
		}
		Object tag = imageView.getTag();
		return tag != null && !url.equals(tag);
	}

	private static boolean isEmptyUrl(String url) {
		return url == null || url.trim().length() == 0 || url.endsWith("null");
	}

	/** From the disk cache, else downloaded into it. size 0 decodes at full size. */
	private Bitmap getBitmap(String url, int size) {
		File f = fileCache.getFile(url);
		Bitmap b = decodeFile(f, size);
		if (b != null) {
			return b;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) != -1) {
					os.write(buffer, 0, n);
				}
			} finally {
				os.close();
				is.close();
			}
			b = decodeFile(f, size);
			if (b == null) {
				f.delete();
			}
			return b;
		} catch (Throwable e) {
			Log.d(TAG, "getBitmap " + url + "::" + e);
			f.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Decodes a cached file, halving its size while both sides stay at least size. */
	private static Bitmap decodeFile(File f, int size) {
		if (!f.exists() || f.length() == 0) {
			return null;
		}
		try {
			int scale = 1;
			if (size > 0) {
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(f.getAbsolutePath(), bounds);
				int width = bounds.outWidth;
				int height = bounds.outHeight;
				while (width / 2 >= size && height / 2 >= size) {
					width /= 2;
					height /= 2;
					scale *= 2;
				}
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = scale;
			return BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
		} catch (Throwable e) {
			Log.d(TAG, "decodeFile::" + e);
			return null;
		}
	}
}
