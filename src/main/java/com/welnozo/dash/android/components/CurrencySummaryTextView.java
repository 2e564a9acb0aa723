/*
 * A TextView that shows an amount with its decimal part in a smaller style and then switches to
 * UIOperationUtils.typefaceRegular. setCurrencyAmount(String) sets the text and calls setStyling,
 * which spans from the first '.' to the end. The double amount is stored apart and is not touched
 * by the String setter.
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
import com.welnozo.dash.android.utils.UIOperationUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 
 * class Use For showing the currency in proper format
 * 
 * 
 */
public class CurrencySummaryTextView extends TextView
{
	private DecimalFormat decimalFormat;
	private Context context;

	public CurrencySummaryTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		// Default-locale format with three-digit grouping and exactly two fraction digits.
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
			// For "50.00" the spans cover ".00" from index 2; with no dot setSpan throws and the
			// handler applies only the regular typeface, without the spans.
			int dotIndex = this.getText().toString().indexOf(".");
			spanString.setSpan(new TextAppearanceSpan(context,
					R.style.decimal_text_style), dotIndex, strCurrency.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new SpanAdjusterHeroBalnc(), dotIndex, strCurrency.length(),
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.setText(spanString, BufferType.SPANNABLE);
			this.setTypeface(UIOperationUtils.typefaceRegular);

		}
		 catch (IndexOutOfBoundsException e)
		{
			this.setTypeface(UIOperationUtils.typefaceRegular);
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
