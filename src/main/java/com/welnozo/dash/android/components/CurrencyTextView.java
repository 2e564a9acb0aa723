/*
 * A TextView for an amount whose decimal part, from the first '.' to the end, gets the
 * HeroGraphicBalanceSmallFont appearance and a SpanAdjusterHeroBalnc span. Callers use
 * setCurrencyAmount(String), which sets the text before setStyling reads it back. The double
 * amount is a separate value that this setter leaves alone.
 */
package com.welnozo.dash.android.components;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.utils.CommonUtilities;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 
 * class Use For showing the currency in proper format
 * 
 * 
 */
public class CurrencyTextView extends TextView
{
	private DecimalFormat decimalFormat;
	private Context context;

	public CurrencyTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		// Default-locale number format set for three-digit grouping and exactly two fraction
		// digits.
		decimalFormat = (DecimalFormat) NumberFormat.getInstance();
		decimalFormat.setGroupingSize(3);
		decimalFormat.setGroupingUsed(true);
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(2);

		setTypeface(CommonUtilities.getCustomTypeface(context, attrs));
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
			// E.g. "12.5" gives dotIndex 2 and spans ".5"; a string without '.' yields -1, the
			// IndexOutOfBoundsException is caught and the text is left plain.
			int dotIndex = this.getText().toString().indexOf(".");
			spanString.setSpan(new TextAppearanceSpan(context,
					R.style.HeroGraphicBalanceSmallFont), dotIndex, strCurrency.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new SpanAdjusterHeroBalnc(), dotIndex, strCurrency.length(),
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
