/*
 * An EditText that shows an amount with its decimal part restyled and lets a listener take over
 * pre-IME key handling. setCurrencyAmount(String) sets the text and then calls setStyling, which
 * covers the span from the first '.' to the end with a text-appearance style and a SpanAdjuster
 * span. Constants.isFestiveSeasonAssestsRequired chooses which style is used. The numeric amount
 * is kept apart in currencyAmount through the double getter and setter, and the String setter
 * leaves it unchanged.
 */
package com.welnozo.dash.android.components;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CurrencyEdittext extends EditText
{
	private DecimalFormat decimalFormat;
	private Context context;

	public CurrencyEdittext(Context context)
	{
		super(context);
		this.context = context;
	}

	public CurrencyEdittext(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		// Default-locale format with groups of three and exactly two decimals, e.g. 1234.5 becomes
		// 1,234.50 where comma grouping is used.
		decimalFormat = (DecimalFormat) NumberFormat.getInstance();
		decimalFormat.setGroupingSize(3);
		decimalFormat.setGroupingUsed(true);
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(2);

		setTypeface(CommonUtilities.getCustomTypeface(context, attrs));
	}

	public CurrencyEdittext(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		setTypeface(CommonUtilities.getCustomTypeface(context, attrs));
	}

	public interface OnBackKeyPressListener
	{
		public boolean onBackKeyPress();
	}

	/**
	 * Typed with CustomFontEditText's listener interface, so callers pass that type rather than
	 * the one nested here.
	 */
	private CustomFontEditText.OnBackKeyPressListener OnBackKeyPressListener = null;

	public void setOnBackKeyPressListener(
			CustomFontEditText.OnBackKeyPressListener onBackKeyPressListener)
	{
		OnBackKeyPressListener = onBackKeyPressListener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// With a listener set, it gets every pre-IME key event, not only Back, and its result
		// decides whether the event is consumed.
		return (OnBackKeyPressListener == null) ? super.onKeyPreIme(keyCode,
				event) : OnBackKeyPressListener.onBackKeyPress();
	}

	private double currencyAmount = 0;


	public void setCurrencyAmount(String currencyAmount)
	{
		this.setText(currencyAmount.toString());
		setStyling();

	}

	public void setStyling()
	{
		String strCurrency = this.getText().toString();
		SpannableString spanString = new SpannableString(this.getText());

		try
		{
			// Example: "1,234.56" gives dotIndex 5, so ".56" is styled; text without a dot gives
			// -1, setSpan throws IndexOutOfBoundsException, and the text stays unstyled.
			int dotIndex = this.getText().toString().indexOf(".");
			
			if(Constants.isFestiveSeasonAssestsRequired()){
				spanString.setSpan(new TextAppearanceSpan(context,
						R.style.decimal_text_style_cny), dotIndex, strCurrency.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				spanString.setSpan(new TextAppearanceSpan(context,
						R.style.decimal_text_style), dotIndex, strCurrency.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			spanString.setSpan(new SpanAdjuster(), dotIndex, strCurrency.length(),
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

			this.setText(spanString, BufferType.SPANNABLE);
			 

		}
		 catch (IndexOutOfBoundsException e)
		{
		}
		catch (Exception e)
		{
		}
	}

	public double getCurrencyAmount()
	{
		return currencyAmount;
	}


	public void setCurrencyAmount(double currencyAmount)
	{
		this.currencyAmount = currencyAmount;
	}

}
