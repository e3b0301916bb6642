package com.obvizo.v2.core.data.links;

import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;

public class GBLinksManager {
	private static final GBLinksManager INSTANCE = new GBLinksManager();

	public static GBLinksManager instance() {
		return INSTANCE;
	}

	/** Opens the section of a link in the app's own scheme; false, and nothing opened, for any other link. */
	public boolean processInternalLink(String url, GBLinkContextBundle bundle) {
		if (url == null || !url.startsWith(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME))
			return false;
		bundle.context.startActivity(new Intent(bundle.context, SplashscreenActivity.class).setData(Uri.parse(url)));
		return true;
	}
}
