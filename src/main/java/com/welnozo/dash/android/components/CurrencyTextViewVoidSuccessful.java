/*
 * A TextView that displays an amount with the part from the first '.' onward drawn in
 * void_decimal_text_style and carrying a SpanAdjusterVoidSuccessfulBalance span.
 * setCurrencyAmount(String) writes the text and then restyles it. The double setter and getter
 * only keep a number beside the view.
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

public class CurrencyTextViewVoidSuccessful extends TextView
{
	private DecimalFormat decimalFormat;
	private Context context;

	public CurrencyTextViewVoidSuccessful(Context context, AttributeSet attrs)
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
			// A missing dot makes indexOf return -1, so setSpan throws IndexOutOfBoundsException,
			// which is ignored and leaves plain text; any other exception is printed.
			int dotIndex = this.getText().toString().indexOf(".");
			spanString.setSpan(	new TextAppearanceSpan(context,
								R.style.void_decimal_text_style),
								dotIndex,
								strCurrency.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(	new SpanAdjusterVoidSuccessfulBalance(),
								dotIndex,
								strCurrency.length(),
								SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.setText(spanString, BufferType.SPANNABLE);

		}
		catch (IndexOutOfBoundsException e)
		{
		}
		catch (Exception e)
		{
			e.printStackTrace();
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
