/*
 * Robolectric tests that start the splash activity, optionally with a deep link naming a section,
 * and then check the views of the big navbar template it shows. open() must run first in each
 * test: it stores the activity in the screen field, and text(), banner() and the click checks all
 * read views from that activity. Each section name used (none, podcasts, news, nosuch) leads to a
 * different set of expected titles, colours and visibilities.
 */
package com.obvizo.v2.core.common.navbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.*;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import com.obvizo.socialtchat.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.navbar.templates.NavbarBig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class NavbarBigTest {
	/**
	 * Replaced on every open() call, so after a second open() all helpers and shadowOf(screen)
	 * refer to the newer activity.
	 */
	private Activity screen;

	/**
	 * The navbar is taken to be the parent of the containerNavBar view, so the cast fails if the
	 * layout nests that view any deeper.
	 */
	private NavbarBig open(String section) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (section != null)
			intent.setData(Uri.parse("socialtchat://#!section=" + section + "&item=home"));
		screen = Robolectric.buildActivity(SplashscreenActivity.class, intent).setup().get();
		return (NavbarBig) screen.findViewById(R.id.containerNavBar).getParent();
	}

	private String text(int id) {
		View view = screen.findViewById(id);
		// A view that is not VISIBLE gives "hidden", so one assertEquals checks both visibility
		// and text. The cast requires the id to be a TextView or a subclass such as Button.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "hidden";
	}

	private Drawable banner() {
		return ((ImageView) screen.findViewById(R.id.template_navbar_banner)).getDrawable();
	}

	private static int color(Drawable drawable) {
		// Throws ClassCastException for any other drawable type, so assertions made through this
		// helper also check that a plain colour was used.
		return ((ColorDrawable) drawable).getColor();
	}

	@Test
	public void launchShowsTheFirstSectionsNavbar() {
		NavbarBig navbar = open(null);
		assertEquals("Morning show", text(R.id.template_navbar_title));
		assertNotNull(((TextView) screen.findViewById(R.id.template_navbar_title)).getPaint().getShader());
		assertEquals("Live, all day", text(R.id.template_navbar_baseline));
		assertEquals("Podcasts", text(R.id.template_navbar_action_button));
		assertEquals(96, navbar.getHeight());
		assertEquals(640, ((BitmapDrawable) banner()).getBitmap().getWidth());
		View border = screen.findViewById(R.id.bottom_border);
		assertEquals(4, border.getHeight());
		assertEquals(Color.parseColor("#FFD54F"), color(border.getBackground()));
		// Black with alpha 0x40 in ARGB, which is a translucent dark background behind the
		// container.
		assertEquals(Color.parseColor("#40000000"), color(navbar.getContainer().getBackground()));
	}

	@Test
	public void linkOpensItsSection() {
		NavbarBig navbar = open("podcasts");
		assertEquals("hidden", text(R.id.template_navbar_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.template_navbar_title_image).getVisibility());
		assertEquals("hidden", text(R.id.template_navbar_baseline));
		assertEquals(Color.parseColor("#263238"), color(banner()));
		assertNull(navbar.getContainer().getBackground());
	}

	@Test
	public void actionButtonOpensInternalLinksInTheAppAndOthersInABrowser() {
		open(null).findViewById(R.id.template_navbar_action_button).performClick();
		// getNextStartedActivity pops the recorded intent, so each click is checked against the
		// intent it started.
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(SplashscreenActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("socialtchat://#!section=podcasts&item=home", opened.getDataString());
		// A second activity is built here, and shadowOf(screen) on the next line reads that new
		// activity.
		open("podcasts").findViewById(R.id.template_navbar_action_button).performClick();
		opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.org/", opened.getDataString());
	}

	@Test
	public void circlebandKeepsTheSectionTitleAndATranslucentColourMakesTheNavbarTranslucent() {
		NavbarBig navbar = open("news");
		assertEquals("News", text(R.id.template_navbar_title));
		assertEquals("hidden", text(R.id.template_navbar_action_button));
		assertTrue(navbar.isNavbarTranslucent());
	}

	@Test
	public void missingSettingsLeaveTheLayoutsDefaults() {
		NavbarBig navbar = open("nosuch");
		assertEquals("", text(R.id.template_navbar_title));
		assertEquals("hidden", text(R.id.template_navbar_baseline));
		assertEquals("hidden", text(R.id.template_navbar_action_button));
		assertEquals(Color.TRANSPARENT, color(banner()));
		// Calls initNavbar again on the existing navbar to check that an unknown section still
		// leaves the title empty.
		navbar.initNavbar("radio", 5);
		assertEquals("", text(R.id.template_navbar_title));
	}
}
