package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import org.json.JSONObject;

/** A font of the settings: {"name": family, "size": sp, "color": "#RRGGBB"}, each optional. */
public class GBSettingsFont {
	private final String mName;
	private final int mSize;
	private final int mColor;

	public GBSettingsFont(JSONObject settings) {
		mName = settings.optString("name", null);
		mSize = settings.optInt("size");
		mColor = Color.parseColor(settings.optString("color", "#000000"));
	}

	public int getColor() {
		return mColor;
	}

	/** Sets the view's typeface, size and colour; a missing name or size keeps the view's own. */
	public void applyTo(TextView view) {
		if (mName != null)
			view.setTypeface(Typeface.create(mName, Typeface.NORMAL));
		if (mSize > 0)
			view.setTextSize(mSize);
		view.setTextColor(mColor);
	}
}
