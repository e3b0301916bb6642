/*
 * Navbar template that fills its views from per-section navbar settings: a title text or title
 * image, an optional baseline, an optional action button that opens a link, a background image and
 * a bottom border. inflateViews binds the view fields that initNavbarUI then dereferences, so it
 * must run first. Effect value 2 also makes the bar translucent, and overlay colors go to the
 * container. Scroll, left-button, state-refresh and title-centering hooks do nothing in this
 * template.
 */
package com.obvizo.v2.core.common.navbar.templates;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvizo.socialtchat.R;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.GBButton;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class NavbarBig extends CommonNavbar
{
	private static final String TAG = "NavbarBig";

	private RelativeLayout container;
	private GBTextView mBaseline;
	private GBButton mActionButton;
	/**
	 * Set from the section settings in initNavbarUI and read by isNavbarTranslucent.
	 */
	public int mNavbarEffect = 0;

	public NavbarBig(Context context) {
		super(context);
	}
	
	public NavbarBig(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavbarBig(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void inflateViews() {
		mBackground           = findViewById(R.id.template_navbar_banner);
		mTitle                = findViewById(R.id.template_navbar_title);
		mTitleImage           = findViewById(R.id.template_navbar_title_image);
		mButtonsLeftContainer = findViewById(R.id.template_navbar_buttons_left);
		mButtonsRightContainer= findViewById(R.id.template_navbar_buttons_right);
		container             = findViewById(R.id.containerNavBar);
		mCircleBandArrow	  = findViewById(R.id.template_navbar_arrow);
		mBaseline 			  = findViewById(R.id.template_navbar_baseline);
		mActionButton	      = findViewById(R.id.template_navbar_action_button);
	}

	@Override
	protected void initNavbarUI(String sectionId, int subsectionPosition)
	{
		mSectionId = sectionId;
		backgroundColor = NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolor(sectionId);
		gradientBackground = NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolorgradient(sectionId);
		mNavbarEffect = NavbarSettings.getGbsettingsSectionsNavbarEffect(sectionId);
		
		mTitle.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarTitlefont(sectionId));
		mTitle.setIncludeFontPadding(false);
		GBSettingsGradient gradient = NavbarSettings.getGbsettingsSectionsNavbarTitlefontColorgradient(sectionId);
		if(gradient.isEnabled())
			mTitle.setGBSettingsGradient(gradient);

		String titleImagePath = NavbarSettings.getGbsettingsSectionsNavbarTitleimageImageUrl(sectionId);

		// If the title is off and no image path is set, neither view's visibility changes and
		// titleImageMode keeps its earlier value.
		if(NavbarSettings.getGbsettingsSectionsNavbarShowTitle(mSectionId)) { // This option choose to display the title (text) or the title image (image)
			titleImageMode = false;
			mTitle.setVisibility(View.VISIBLE);
			mTitleImage.setVisibility(View.GONE);
			
			// set title
			String title;
			// The subsection title is used only outside CIRCLEBAND and DROPDOWN templates, with
			// subsections enabled, more than one subsection, and a real position. For example, 3
			// subsections at position 1 show subsection 1's title, while position -1 falls back to
			// the navbar title.
			SettingsConstants.CategoryTemplate type = Settings.getGbsettingsSectionsCategoriesTemplate(sectionId);
			if (type != SettingsConstants.CategoryTemplate.CIRCLEBAND
					&& type != SettingsConstants.CategoryTemplate.DROPDOWN
					&& Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId)
					&& Settings.getGbsettingsSectionsSubsectionsCount(sectionId) > 1
					&& subsectionPosition != -1
					)
				title = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, subsectionPosition);
			else
				title = NavbarSettings.getGbsettingsSectionsNavbarTitle(sectionId);
	
			// An invalid title leaves whatever text the view already had.
			if(Utils.isStringValid(title)) 
				mTitle.setText(title);
		} else 
		if(titleImagePath != null && !"".equals(titleImagePath)) {
			titleImageMode = true;
			mTitle.setVisibility(View.GONE);
			mTitleImage.setVisibility(View.VISIBLE);
			mTitleImage.setImageDrawable(DataManager.instance().getSettingsDrawable(titleImagePath));
		}

		String baseline = NavbarSettings.getGbsettingsSectionsNavbarBaseline(mSectionId);
		if(Utils.isStringValid(baseline)) {
			mBaseline.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarBaselineFont(mSectionId));
			mBaseline.setText(baseline);
			mBaseline.setVisibility(View.VISIBLE);
		} else {
			mBaseline.setVisibility(View.GONE);
		}

		String actionButton = NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitle(mSectionId);
		if(Utils.isStringValid(actionButton)) {
			mActionButton.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitlefont(mSectionId));
			mActionButton.setText(actionButton);
			mActionButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The URL is read at click time, so it follows the settings at the moment of
					// the click. Links the internal link manager does not handle open in the
					// custom browser. The cast requires the view's context to be an Activity.
					String url = NavbarSettings.getGbsettingsSectionsNavbarActionbuttonUrl(mSectionId);
					if(!GBLinksManager.instance().processInternalLink(url, GBLinkContextBundle.createSectionContext(getContext(), url, mSectionId))){
						IntentUtils.startCustomBrowser((Activity)getContext(), 
								url, mSectionId);
					}
					
				}
			});
			// The background color comes from the button settings, and the text color reuses the
			// color of the button's title font.
			mActionButton.styleButton(NavbarSettings.getGbsettingsSectionsNavbarActionbuttonBackgroundcolor(mSectionId),
					null,
					NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitlefont(mSectionId).getColor());
			mActionButton.setVisibility(View.VISIBLE);
		} else {
			mActionButton.setVisibility(View.GONE);
		}
		
		// Full width, with navbarHeight taken from the base class.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navbarHeight));
		
		{ // Set navbar background image
			GBLog.i(TAG, "isImage");

			// The background image is applied whatever effect value the section has.
			// backgroundColor is passed along with the image URL.
			String backgroundImage = NavbarSettings.getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(sectionId);
			GBLog.i(TAG, "backgroundImage " + backgroundImage);
			mBackground.setImageDrawable(DataManager.getDefaultDrawableRecized(backgroundImage, backgroundColor, 0, 40, 640, 88));
		}

		initBottomBorder();

		mTitle.setOnClickListener(onLogoClickListener);
		mTitleImage.setOnClickListener(onLogoClickListener);
	}

	/**
	 * Init the bottom border (size and color)
	 */
	private void initBottomBorder()
	{
		// The border view is looked up here rather than in inflateViews. Its height and color come
		// from the section's border settings.
		mBottomBorder = findViewById(R.id.bottom_border);

		// The cast requires the border's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mBottomBorder.getLayoutParams();
		params.height = NavbarSettings.getGbsettingsSectionsNavbarBorderheight(mSectionId);
		mBottomBorder.setLayoutParams(params);
		mBottomBorder.setBackgroundColor(NavbarSettings.getGbsettingsSectionsNavbarBorderColor(mSectionId));
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.navbar_big;
	}

	@Override
	protected int getTemplate() {
		return 2;
	}

	public View getContainer() {
		return container;
	}

	@Override
	protected void centerTitle() {

	}
	
	/**
	 * Navbar effect 2 also makes the navbar translucent.
	 */
	@Override
	public boolean isNavbarTranslucent() {
		// Translucent if the base class says so or if this section uses navbar effect 2.
		return super.isNavbarTranslucent() || mNavbarEffect == 2;
	}

	@Override
	public void notifyScrollChanged(int l, int t, int oldt) {
	}

	@Override
	public void notifyLeftButtonShown() {
	}

	@Override
	public void refreshNavbarState(int itemcount) {
	}
	
	@Override
	public void setBackgroundOverlayColor(int color){
		// The overlay color goes on the container bound in inflateViews, not on the background
		// image view.
		container.setBackgroundColor(color);
	}
}
