/*
 * A Button that uses the typeface from its XML attributes and shows a stored preference value in
 * place of any text containing "dynamic_".
 */
package com.welnozo.dash.android.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;

public class CustomFontButton extends Button {

	public CustomFontButton(Context context) {
		super(context);
	}

	public CustomFontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(CommonUtilities.getCustomTypeface(context, attrs));
	}

	public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(CommonUtilities.getCustomTypeface(context, attrs));
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		CharSequence convertedText = text;
		if (text != null && text.toString().contains("dynamic_")) {
			convertedText = Constants.getPreference(text.toString().replace("dynamic_", ""));
		}
		super.setText(convertedText, type);
	}
}
