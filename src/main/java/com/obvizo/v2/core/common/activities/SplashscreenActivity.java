package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.templates.NavbarBig;
import com.obvizo.v2.data.Settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The launcher, and the target of internal links and of the music notification: shows the section
 * of the link "<scheme>#!section=<id>&item=<item>", or with no link the first section, with its
 * navbar at the top.
 */
public class SplashscreenActivity extends Activity {
	private static final Pattern SECTION = Pattern.compile("#!section=([^&]+)");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showSection(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showSection(intent);
	}

	private void showSection(Intent intent) {
		Matcher link = SECTION.matcher(String.valueOf(intent.getDataString()));
		String sectionId = link.find() ? link.group(1) : Settings.getFirstSectionId();

		NavbarBig navbar = new NavbarBig(this);
		navbar.initNavbar(sectionId, 0);
		if (navbar.isNavbarTranslucent())
			navbar.setBackgroundOverlayColor(NavbarSettings.getGbsettingsSectionsNavbarOverlaycolor(sectionId));
		FrameLayout screen = new FrameLayout(this);
		screen.addView(navbar);
		setContentView(screen);
	}
}
