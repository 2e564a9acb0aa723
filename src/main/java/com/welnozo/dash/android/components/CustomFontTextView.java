/*
 * A TextView that uses the typeface from its XML attributes and shows a stored preference value in
 * place of any text containing "dynamic_".
 */
package com.welnozo.dash.android.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;

public class CustomFontTextView extends TextView {

	public CustomFontTextView(Context context) {
		super(context);
	}

	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(CommonUtilities.getCustomTypeface(context, attrs));
	}

	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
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
