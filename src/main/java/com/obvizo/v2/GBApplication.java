package com.obvizo.v2;

import android.app.Application;
import android.content.Context;

public class GBApplication extends Application {
	/** The application's context, through which the settings and their images are read. */
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}
}
