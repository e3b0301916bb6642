package com.obvizo.v2;

public class CommonConstants {
	/** The app's own link scheme: a link in it opens a section of the app. */
	public static final String DEEP_LINKING_CUSTOM_SCHEME = "socialtchat://";
}
