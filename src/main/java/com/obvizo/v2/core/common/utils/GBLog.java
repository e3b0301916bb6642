/*
 * Passes info messages straight on to Android's Log.i under the tag.
 */
package com.obvizo.v2.core.common.utils;

import android.util.Log;

public class GBLog {
	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
