package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {
	/** Opens the URL in a browser; the section is the one that it is opened from. */
	public static void startCustomBrowser(Activity activity, String url, String sectionId) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
