/*
 * A RadioButton that uses the typeface from its XML attributes and shows a stored preference value
 * in place of any label containing "dynamic_".
 */
package com.welnozo.dash.android.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;

/**
 * 
 * Custom Button use to set font of Button
 *
 */
public class CustomFontRadioButton extends RadioButton {

	public CustomFontRadioButton(Context context) {
		super(context);
	}

	public CustomFontRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		setTypeface(CommonUtilities.getCustomTypeface(context, attrs));
	}

	public CustomFontRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(CommonUtilities.getCustomTypeface(context, attrs));
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {

		CharSequence convertedText = text;
		// The key is the label with every "dynamic_" removed, e.g. "dynamic_option_one" reads
		// preference "option_one"; null and other labels pass through unchanged.
		if ((text != null && text.toString().contains("dynamic_"))
				&& (text != null && text.toString().contains("dynamic_"))) {
			// text has characters for replacement
			convertedText = Constants.getPreference(text.toString().replace(
					"dynamic_", "").toString());
		}
		super.setText(convertedText, type);
	}
}
