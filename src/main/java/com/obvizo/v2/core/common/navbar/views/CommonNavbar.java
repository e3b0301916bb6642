/*
 * Base class for navbar templates: each constructor inflates the subclass's layout into this frame
 * and then lets the subclass find its views, and initNavbar later reads the section's height and
 * has the subclass build and centre its content. Subclasses fill the protected view and state
 * fields. isNavbarTranslucent reads backgroundColor, and until a template sets that field it is 0,
 * whose alpha of 0 reads as translucent.
 */
package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

/**
 * The navbar at the top of a section's screen: a template's layout, built from the section's settings.
 */
public abstract class CommonNavbar extends FrameLayout
{
	protected ImageView mBackground;
	protected GBTextView mTitle;
	protected ImageView mTitleImage;
	protected LinearLayout mButtonsLeftContainer;
	protected LinearLayout mButtonsRightContainer;
	protected ImageView mCircleBandArrow;
	protected View mBottomBorder;

	protected String mSectionId;
	protected int backgroundColor;
	protected GBSettingsGradient gradientBackground;
	protected boolean titleImageMode;
	protected int navbarHeight;
	protected OnClickListener onLogoClickListener;

	public CommonNavbar(Context context) {
		super(context);
		// getLayoutID and inflateViews run from this constructor, before a subclass's own field
		// initialisers, so they must not depend on those fields.
		inflate();
	}

	public CommonNavbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate();
	}

	public CommonNavbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate();
	}

	private void inflate() {
		// With attachToRoot true, the layout's root becomes a child of this frame.
		LayoutInflater.from(getContext()).inflate(getLayoutID(), this, true);
		inflateViews();
	}

	// Builds the navbar for a section and the position of its subsection, -1 for none.
	public void initNavbar(String sectionId, int subsectionPosition) {
		// The height is read before initNavbarUI so that the template can use navbarHeight.
		navbarHeight = NavbarSettings.getGbsettingsSectionsNavbarHeight(sectionId);
		initNavbarUI(sectionId, subsectionPosition);
		// Runs last, once the template's views are set up for the section.
		centerTitle();
	}

	// Translucent when the background colour lets what is behind show through.
	public boolean isNavbarTranslucent() {
		// For example, 0x80FFFFFF has an alpha of 128 and gives true, while 0xFFFFFFFF has 255 and
		// gives false.
		return Color.alpha(backgroundColor) < 255;
	}

	protected abstract void inflateViews();

	protected abstract void initNavbarUI(String sectionId, int subsectionPosition);

	protected abstract int getLayoutID();

	protected abstract int getTemplate();

	protected abstract void centerTitle();

	public abstract void notifyScrollChanged(int l, int t, int oldt);

	public abstract void notifyLeftButtonShown();

	public abstract void refreshNavbarState(int itemcount);

	public abstract void setBackgroundOverlayColor(int color);
}
