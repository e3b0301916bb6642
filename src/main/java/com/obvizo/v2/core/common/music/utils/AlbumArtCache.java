package com.obvizo.v2.core.common.music.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.obvizo.v2.core.common.utils.GBLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AlbumArtCache {
	private static final String TAG = "AlbumArtCache";
	private static final AlbumArtCache INSTANCE = new AlbumArtCache();

	private final LruCache<String, Bitmap> mBigImages = new LruCache<>(12);

	public static AlbumArtCache getInstance() {
		return INSTANCE;
	}

	/** The image cached for that URL, or null. */
	public Bitmap getBigImage(String url) {
		return mBigImages.get(url);
	}

	/** Reads the image off the main thread, then on it caches the image and runs onFetched; nothing if unreadable. */
	public void fetch(final String url, final Runnable onFetched) {
		new Thread(() -> {
			try (InputStream in = new URL(url).openStream()) {
				Bitmap image = BitmapFactory.decodeStream(in);
				if (image != null) {
					new Handler(Looper.getMainLooper()).post(() -> {
						mBigImages.put(url, image);
						onFetched.run();
					});
				}
			} catch (IOException e) {
				GBLog.i(TAG, "can't fetch " + url + ": " + e);
			}
		}).start();
	}
}
