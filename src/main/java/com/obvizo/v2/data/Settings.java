/*
 * Reads assets/settings.json on first use and keeps its sections object in a static field. Each
 * reader walks a dotted path inside one section and converts the value at its end, or returns
 * null, false, a given number, transparent or an empty object where the path is missing or holds
 * another type. The enum getters uppercase the stored string before valueOf.
 */
package com.obvizo.v2.data;

import android.graphics.Color;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Locale;

/**
 * The sections' settings, read once from assets/settings.json. A getter's name spells its path:
 * getGbsettingsSectionsNavbarTitlefontColorgradient reads sections.<id>.navbar.titlefont.colorgradient.
 */
public class Settings {
	/**
	 * Stays null until the first call to sections(), which needs GBApplication.context, and so can
	 * only succeed after the Application's onCreate.
	 */
	private static JSONObject sSections;

	private static JSONObject sections() {
		if (sSections == null) {
			try (InputStream in = GBApplication.context.getAssets().open("settings.json")) {
				sSections = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("sections");
			} catch (Exception e) {
				// Any failure, whether a missing file, malformed JSON or no "sections" key,
				// surfaces as this unchecked exception on the first read.
				throw new IllegalStateException("settings.json can't be read", e);
			}
		}
		return sSections;
	}

	/** The value at the dotted path in the section, or null where any part of it is missing. */
	private static Object get(String sectionId, String path) {
		// An unknown section id gives null here, and from then on every reader returns its
		// fallback.
		Object value = sections().opt(sectionId);
		// split takes a regular expression, so the dot is escaped:
		// "navbar.titlefont.colorgradient" yields three keys, and once a step is not a JSONObject
		// the value stays null to the end.
		for (String key : path.split("\\."))
			value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
		return value;
	}

	protected static String string(String sectionId, String path) {
		Object value = get(sectionId, path);
		return value instanceof String ? (String) value : null;
	}

	protected static boolean bool(String sectionId, String path) {
		// Only a JSON true gives true; the string "true" gives false.
		return Boolean.TRUE.equals(get(sectionId, path));
	}

	protected static int integer(String sectionId, String path, int fallback) {
		Object value = get(sectionId, path);
		// A fractional number is truncated, so 12.9 gives 12.
		return value instanceof Number ? ((Number) value).intValue() : fallback;
	}

	/** "#RRGGBB" or "#AARRGGBB"; transparent where missing. */
	protected static int color(String sectionId, String path) {
		String value = string(sectionId, path);
		// Color.parseColor throws IllegalArgumentException on a string it cannot read, such as
		// "#12345".
		return value == null ? Color.TRANSPARENT : Color.parseColor(value);
	}

	private static JSONObject object(String sectionId, String path) {
		Object value = get(sectionId, path);
		// An empty object means that font and gradient always have something to build from, and
		// never get null.
		return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
	}

	protected static GBSettingsFont font(String sectionId, String path) {
		return new GBSettingsFont(object(sectionId, path));
	}

	protected static GBSettingsGradient gradient(String sectionId, String path) {
		return new GBSettingsGradient(object(sectionId, path));
	}

	private static JSONArray subsections(String sectionId) {
		// Titles sit at subsections.titles; any other type counts as no subsections, which gives a
		// count of 0.
		Object titles = get(sectionId, "subsections.titles");
		return titles instanceof JSONArray ? (JSONArray) titles : new JSONArray();
	}

	/** The section that the app opens on. */
	public static String getFirstSectionId() {
		// This is the first key that JSONObject's iterator yields; with no sections at all, next()
		// throws NoSuchElementException.
		return sections().keys().next();
	}

	public static boolean getGbsettingsSectionsDisablenotificationplayer(String sectionId) {
		return bool(sectionId, "disablenotificationplayer");
	}

	public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId) {
		return bool(sectionId, "livenobufferwhenstopped");
	}

	public static SettingsConstants.ModuleType getGbsettingsSectionsType(String sectionId) {
		String type = string(sectionId, "type");
		// "live" becomes LIVE; a value that is not in the enum, such as "video", makes valueOf
		// throw IllegalArgumentException.
		return type == null ? null : SettingsConstants.ModuleType.valueOf(type.toUpperCase(Locale.ROOT));
	}

	public static SettingsConstants.CategoryTemplate getGbsettingsSectionsCategoriesTemplate(String sectionId) {
		String template = string(sectionId, "categories.template");
		return template == null ? null : SettingsConstants.CategoryTemplate.valueOf(template.toUpperCase(Locale.ROOT));
	}

	public static boolean getGbsettingsSectionsSubsectionsEnabled(String sectionId) {
		return bool(sectionId, "subsections.enabled");
	}

	public static int getGbsettingsSectionsSubsectionsCount(String sectionId) {
		return subsections(sectionId).length();
	}

	public static String getGbsettingsSectionsSubsectionsTitle(String sectionId, int position) {
		// optString returns the null fallback for an index out of range, e.g. position 3 with two
		// titles.
		return subsections(sectionId).optString(position, null);
	}
}
