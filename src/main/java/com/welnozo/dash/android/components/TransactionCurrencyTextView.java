/*
 * A TextView for transaction amounts whose decimal part, from the first '.' to the end, gets the
 * TransactionBalanceSmallFont appearance and a SpanAdjusterTransaction span.
 * setCurrencyAmount(String) sets the text and then restyles it. The numeric amount is held apart
 * and changes only through the double setter.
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
public class TransactionCurrencyTextView extends TextView
{
	private DecimalFormat decimalFormat;
	private Context context;

	public TransactionCurrencyTextView(Context context, AttributeSet attrs)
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
			// For "1,000.00" dotIndex is 5 and ".00" is styled; with no dot the -1 index makes
			// setSpan throw, the exception is swallowed and the text stays plain.
			int dotIndex = this.getText().toString().indexOf(".");
			spanString.setSpan(new TextAppearanceSpan(context,
					R.style.TransactionBalanceSmallFont), dotIndex, strCurrency.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new SpanAdjusterTransaction(), dotIndex, strCurrency.length(),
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
