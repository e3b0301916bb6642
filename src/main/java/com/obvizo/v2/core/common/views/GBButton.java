/*
 * A Button styled from the settings: a settings font, and a background that is either a
 * top-to-bottom gradient or a flat colour, together with a label colour.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

public class GBButton extends Button {
	public GBButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGBSettingsFont(GBSettingsFont font) {
		// applyTo also sets the text colour, so a later styleButton call overrides it with its own
		// textColor.
		font.applyTo(this);
	}

	/** A plain background colour, or the gradient where one is given, and the label's colour. */
	public void styleButton(int backgroundColor, GBSettingsGradient backgroundGradient, int textColor) {
		// Any non-null gradient is drawn, whatever its enabled flag says; only null falls back to
		// the flat colour.
		if (backgroundGradient != null)
			setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, backgroundGradient.getColors()));
		else
			setBackgroundColor(backgroundColor);
		setTextColor(textColor);
	}
}
