/*
 * Parses a gradient object of the settings into an enabled flag and an array of colour ints, kept
 * in the order of the JSON, for use by text views and buttons.
 */
package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

/** A colour gradient of the settings: {"enabled": true, "colors": ["#RRGGBB", ...]}. */
public class GBSettingsGradient {
	private final boolean mEnabled;
	private final int[] mColors;

	public GBSettingsGradient(JSONObject settings) {
		// false when the key is missing.
		mEnabled = settings.optBoolean("enabled");
		JSONArray colors = settings.optJSONArray("colors");
		// A missing colors array gives an empty array, never null; for example, {"enabled": true}
		// gives length 0.
		mColors = new int[colors == null ? 0 : colors.length()];
		for (int i = 0; i < mColors.length; i++)
			mColors[i] = Color.parseColor(colors.optString(i));
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public int[] getColors() {
		return mColors;
	}
}
