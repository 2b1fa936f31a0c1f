// Stand-in for xUtils 2's BitmapUtils: loads the image at a URL (http/https, file:// or a plain path) into a
// view in the background, with a memory cache, and sets it on the main thread. The loading drawable shows
// meanwhile, the failed drawable on error. Views are recycled, so a late result only lands on a view that
// still waits for that URL.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final String TAG = "BitmapUtils";

	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	/** The URL each view waits for (main thread only). */
	private static final Map<View, String> sPending = new WeakHashMap<View, String>();

	private final Context mContext;
	private Drawable mLoadingDrawable;
	private Drawable mFailedDrawable;

	public BitmapUtils(Context context) {
		mContext = context.getApplicationContext();
	}

	public BitmapUtils configDefaultLoadingImage(Drawable drawable) {
		mLoadingDrawable = drawable;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(Drawable drawable) {
		mFailedDrawable = drawable;
		return this;
	}

	public <T extends View> void display(final T container, final String uri) {
		sPending.put(container, uri);
		Bitmap cached = uri == null ? null : sCache.get(uri);
		if (cached != null) {
			show(container, cached, null);
			return;
		}
		if (TextUtils.isEmpty(uri)) {
			show(container, null, mFailedDrawable);
			return;
		}
		show(container, null, mLoadingDrawable);
		final Handler main = new Handler(Looper.getMainLooper());
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap != null) {
					sCache.put(uri, bitmap);
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (uri.equals(sPending.get(container))) {
							sPending.remove(container);
							show(container, bitmap, mFailedDrawable);
						}
					}
				});
			}
		});
	}

	/** Shows bitmap if there is one, else drawable: as the image of an ImageView, else as the background. */
	private void show(View view, Bitmap bitmap, Drawable drawable) {
		if (view instanceof ImageView) {
			if (bitmap != null) {
				((ImageView) view).setImageBitmap(bitmap);
			} else {
				((ImageView) view).setImageDrawable(drawable);
			}
		} else {
			view.setBackgroundDrawable(bitmap != null ? new BitmapDrawable(mContext.getResources(), bitmap) : drawable);
		}
	}

	private static Bitmap load(String uri) {
		InputStream in = null;
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri);
			}
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.w(TAG, "load failed: " + uri + " " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
