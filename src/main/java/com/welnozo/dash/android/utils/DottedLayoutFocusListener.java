package com.welnozo.dash.android.utils;

import android.view.View;
import android.widget.LinearLayout;

/** Marks the dot row of a hidden PIN/OTP field as selected while that field has focus. */
public class DottedLayoutFocusListener implements View.OnFocusChangeListener {

	private final LinearLayout dotsLayout;

	public DottedLayoutFocusListener(LinearLayout dotsLayout) {
		this.dotsLayout = dotsLayout;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		dotsLayout.setSelected(hasFocus);
	}
}
