/*
 * Holds two separate helpers for amount fields. The filter works out the text an edit would
 * produce and rejects the whole edit if that text is not digits with an optional dot and at most
 * digitsAfterDot decimals, or if its value is above maxValue. The watcher instead rewrites the
 * field after each change into "$" plus its digits, keeping only the first dot and two decimals.
 */
package com.welnozo.dash.android.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

public class DecimalDigitsInputFilter implements InputFilter {

	private final int digitsAfterDot;
	private final int maxValue;

	public DecimalDigitsInputFilter(int digitsAfterDot, int maxValue) {
		this.digitsAfterDot = digitsAfterDot;
		this.maxValue = maxValue;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Checking the would-be result, not just source, also catches inserts in the middle; with
		// digitsAfterDot 2, typing "4" after "12.3" gives "12.34" and is kept, while a further "5"
		// gives "12.345", and returning "" drops it.
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (result.length() == 0) {
			return null;
		}
		if (!result.matches("\\d*(\\.\\d{0," + digitsAfterDot + "})?")) {
			return "";
		}
		// A lone "." passes the pattern but would make parseDouble throw, so it is let through;
		// with maxValue 999, "1000" is rejected.
		if (!result.equals(".") && Double.parseDouble(result) > maxValue) {
			return "";
		}
		return null;
	}

	/** Keeps an amount field as "$" followed by digits with at most two decimals. */
	public static class DecimalInputTextWatcher implements TextWatcher {

		private final EditText mEditText;

		public DecimalInputTextWatcher(EditText editText) {
			mEditText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			String amount = format(text);
			if (!amount.equals(text)) {
				// Detaching first keeps the replace from calling afterTextChanged on this watcher
				// again.
				mEditText.removeTextChangedListener(this);
				s.replace(0, s.length(), amount);
				mEditText.setSelection(s.length());
				mEditText.addTextChangedListener(this);
			}
		}

		static String format(String text) {
			StringBuilder sb = new StringBuilder("$");
			int dot = -1;
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (Character.isDigit(c)) {
					// sb.length() - dot counts the dot and the decimals kept so far; for "12.345"
					// the result is "$12.34". A leading "$" is neither a digit nor a dot, so it is
					// skipped and "$12" maps to itself.
					if (dot < 0 || sb.length() - dot <= 2) {
						sb.append(c);
					}
				} else if (c == '.' && dot < 0) {
					dot = sb.length();
					sb.append(c);
				}
			}
			return sb.toString();
		}
	}
}
