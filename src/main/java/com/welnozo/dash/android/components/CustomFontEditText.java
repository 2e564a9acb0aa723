/*
 * An EditText that applies the typeface chosen from its XML attributes, lets a listener replace
 * pre-IME key handling, and swaps placeholder texts for stored values. Any text passed to setText,
 * including text set from the layout, that contains "dynamic_" is looked up through
 * Constants.getPreference before it is shown.
 */
package com.welnozo.dash.android.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;

/**
 * 
 * Custom Edittext use to set font of edit text
 *
 */
public class CustomFontEditText extends EditText {
	
	public CustomFontEditText(Context context) {
		super(context);
	}

	public CustomFontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(CommonUtilities.getCustomTypeface(context, attrs));
	}

	public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(CommonUtilities.getCustomTypeface(context, attrs));
	}
	
	/**
	 * 
	 * Back press listener override
	 */
	public interface OnBackKeyPressListener {
		public boolean onBackKeyPress();
	}
	
	private OnBackKeyPressListener OnBackKeyPressListener = null;

	public void setOnBackKeyPressListener(OnBackKeyPressListener onBackKeyPressListener) {
		OnBackKeyPressListener = onBackKeyPressListener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// With a listener set, every pre-IME key event goes to onBackKeyPress and its return value
		// is what the framework sees; without one the default handling applies.
		return (OnBackKeyPressListener == null) ? super.onKeyPreIme(keyCode, event): OnBackKeyPressListener.onBackKeyPress();
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {

		CharSequence convertedText = text;
		// Every "dynamic_" is removed and the rest is the key, e.g. "dynamic_title" reads
		// preference "title"; null and other texts pass through unchanged.
		if ((text != null && text.toString().contains("dynamic_"))
				&& (text != null && text.toString().contains("dynamic_"))) {
			// text has characters for replacement
			convertedText = Constants.getPreference(text.toString().replace("dynamic_", "").toString());
		}

		super.setText(convertedText, type);
	}

}
