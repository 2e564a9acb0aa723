/*
 * Mirrors the length of a password field in a row of dot views and records whether that length has
 * reached six. After each edit, afterTextChanged first hides every child of dotLayout and shows
 * one per character. It then stores the result under the boolean preference "passLength" through
 * UIOperationUtils.
 */
package com.welnozo.dash.android.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnozo.dash.android.utils.UIOperationUtils;

public class PasswordTextWatcher implements TextWatcher
{
	private LinearLayout dotLayout;
	private Context mContext;

	public PasswordTextWatcher(EditText e, LinearLayout dotLayout, Context context)
	{
		this.dotLayout = dotLayout;
		mContext = context;
	}

	/*
	 * This method is called to notify you that, within s, the count characters beginning at start
	 * are about to be replaced by new text with length after.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	/*
	 * This method is called to notify you that, within s, the count characters beginning at start
	 * have just replaced old text that had length before.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		showPasswordLabels(s.length(), dotLayout);
		returnStatus(s.length());

	}

	public void returnStatus(int length)
	{
		// Example: 5 characters store false; 6 or more store true.
		if (length >= 6)
		{
			UIOperationUtils.saveBooleanPreferences(mContext, "passLength", true);
		}
		else
		{
			UIOperationUtils.saveBooleanPreferences(mContext, "passLength", false);
		}
	}

	/*
	 * Method to show labels while text is getting changed
	 */
	public void showPasswordLabels(int tempLen, LinearLayout dotLayout)
	{
		// Hide all dots before managing visibility
		for (int i = 0; i < dotLayout.getChildCount(); i++)
		{
			dotLayout.getChildAt(i).setVisibility(View.INVISIBLE);
		}

		// E.g. length 3 shows children 2, 1 and 0; with more than six characters every dot stays
		// hidden.
		if (tempLen <= 6)
		{
			while (tempLen > 0)
			{
				try
				{
					dotLayout.getChildAt(tempLen - 1).setVisibility(View.VISIBLE);
					tempLen -= 1;
				}
				catch (NullPointerException e)
				{
					// getChildAt returns null for an index past the last child, so a row shorter
					// than the length ends the loop here.
					break;
				}
			}
		}
		else
			return;
	}
}
