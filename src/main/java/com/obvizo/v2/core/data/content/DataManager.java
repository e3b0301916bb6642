package com.obvizo.v2.core.data.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class DataManager {
	private static final DataManager INSTANCE = new DataManager();

	public static DataManager instance() {
		return INSTANCE;
	}

	/** An image of the settings, shipped in assets at that path; null when there is none. */
	public BitmapDrawable getSettingsDrawable(String path) {
		try (InputStream in = GBApplication.context.getAssets().open(path)) {
			return new BitmapDrawable(GBApplication.context.getResources(), BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			return null;
		}
	}

	/** The settings image at url scaled to width x height, or the colour where there is no image. */
	public static Drawable getDefaultDrawableRecized(String url, int color, int unused1, int unused2, int width, int height) {
		BitmapDrawable image = Utils.isStringValid(url) ? INSTANCE.getSettingsDrawable(url) : null;
		if (image == null)
			return new ColorDrawable(color);
		Bitmap scaled = Bitmap.createScaledBitmap(image.getBitmap(), width, height, true);
		return new BitmapDrawable(GBApplication.context.getResources(), scaled);
	}
}
