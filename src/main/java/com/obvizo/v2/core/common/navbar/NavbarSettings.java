/*
 * Maps each navbar setting of a section to a typed value by handing a path under the section to
 * the Settings readers, so that a missing or wrongly typed key yields that reader's fallback
 * instead of an error. Each getter is a plain pass-through: no value is cached here, and each call
 * walks the parsed JSON again.
 */
package com.obvizo.v2.core.common.navbar;

import android.view.ViewGroup;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;

/**
 * The navbar's settings of a section, under sections.<id>.navbar.
 */
public class NavbarSettings extends Settings
{
	public static int getGbsettingsSectionsNavbarHeight(String sectionId) {
		// A missing or non-numeric height gives ViewGroup.LayoutParams.WRAP_CONTENT, so the navbar
		// takes the height of its content; a JSON 48.7 becomes 48 through intValue.
		return integer(sectionId, "navbar.height", ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public static int getGbsettingsSectionsNavbarBackgroundcolor(String sectionId) {
		// A missing colour gives Color.TRANSPARENT, whose alpha of 0 is below the 255 that
		// CommonNavbar.isNavbarTranslucent tests for.
		return color(sectionId, "navbar.backgroundcolor");
	}

	public static GBSettingsGradient getGbsettingsSectionsNavbarBackgroundcolorgradient(String sectionId) {
		// Never null: a missing gradient is built from an empty object, so it comes back disabled
		// and with no colours.
		return gradient(sectionId, "navbar.backgroundcolorgradient");
	}

	public static int getGbsettingsSectionsNavbarOverlaycolor(String sectionId) {
		// SplashscreenActivity reads this only when the navbar reports itself translucent.
		return color(sectionId, "navbar.overlaycolor");
	}

	public static int getGbsettingsSectionsNavbarEffect(String sectionId) {
		// 0 when the key is missing or is not a number.
		return integer(sectionId, "navbar.effect", 0);
	}

	public static String getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(String sectionId) {
		return string(sectionId, "navbar.effectbackgroundimage.image.url");
	}

	public static boolean getGbsettingsSectionsNavbarShowTitle(String sectionId) {
		// Only a JSON true gives true, so a missing key or the string "true" both give false.
		return bool(sectionId, "navbar.show.title");
	}

	public static String getGbsettingsSectionsNavbarTitle(String sectionId) {
		return string(sectionId, "navbar.title");
	}

	public static GBSettingsFont getGbsettingsSectionsNavbarTitlefont(String sectionId) {
		// Never null: a missing font has no name and size 0, so applyTo keeps the view's typeface
		// and size but still sets the colour to black.
		return font(sectionId, "navbar.titlefont");
	}

	public static GBSettingsGradient getGbsettingsSectionsNavbarTitlefontColorgradient(String sectionId) {
		return gradient(sectionId, "navbar.titlefont.colorgradient");
	}

	public static String getGbsettingsSectionsNavbarTitleimageImageUrl(String sectionId) {
		return string(sectionId, "navbar.titleimage.image.url");
	}

	// The baseline's font sits beside its text, so the text is under "text".
	public static String getGbsettingsSectionsNavbarBaseline(String sectionId) {
		return string(sectionId, "navbar.baseline.text");
	}

	public static GBSettingsFont getGbsettingsSectionsNavbarBaselineFont(String sectionId) {
		return font(sectionId, "navbar.baseline.font");
	}

	public static String getGbsettingsSectionsNavbarActionbuttonTitle(String sectionId) {
		return string(sectionId, "navbar.actionbutton.title");
	}

	public static GBSettingsFont getGbsettingsSectionsNavbarActionbuttonTitlefont(String sectionId) {
		return font(sectionId, "navbar.actionbutton.titlefont");
	}

	public static String getGbsettingsSectionsNavbarActionbuttonUrl(String sectionId) {
		return string(sectionId, "navbar.actionbutton.url");
	}

	public static int getGbsettingsSectionsNavbarActionbuttonBackgroundcolor(String sectionId) {
		return color(sectionId, "navbar.actionbutton.backgroundcolor");
	}

	public static int getGbsettingsSectionsNavbarBorderheight(String sectionId) {
		// 0 when missing.
		return integer(sectionId, "navbar.borderheight", 0);
	}

	public static int getGbsettingsSectionsNavbarBorderColor(String sectionId) {
		return color(sectionId, "navbar.border.color");
	}
}
