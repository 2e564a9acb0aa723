/*
 * A TableLayout that makes the RadioButtons in its rows one radio group: checking one (by touch or
 * setChecked(true)) unchecks the others and reports its id; clearCheck() unchecks all and reports -1.
 */
package com.welnozo.dash.android.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * Radio buttons are wired up as they are added, either directly or inside a TableRow passed to
 * addView; buttons put into a row after that row was added are not tracked.
 */
public class TableRadioGroup extends TableLayout {

	public interface OnCheckedChangeListener {
		public void onCheckedChanged(TableRadioGroup group, int checkedId);
	}

	private OnCheckedChangeListener mOnCheckedChangeListener;
	private RadioButton mChecked;

	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// An uncheck clears mChecked only when it is the tracked button, and it never reports,
			// so the unchecks this listener causes stay silent.
			if (!isChecked) {
				if (button == mChecked)
					mChecked = null;
				return;
			}
			RadioButton previous = mChecked;
			mChecked = (RadioButton) button;
			// Unchecking the previous button re-enters this listener with isChecked false after
			// mChecked already points at the new one, so mChecked is kept.
			if (previous != null && previous != button)
				previous.setChecked(false);
			if (mOnCheckedChangeListener != null)
				mOnCheckedChangeListener.onCheckedChanged(TableRadioGroup.this, button.getId());
		}
	};

	public TableRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	public void clearCheck() {
		if (mChecked != null)
			mChecked.setChecked(false);
		// Reports -1 even when nothing was checked.
		if (mOnCheckedChangeListener != null)
			mOnCheckedChangeListener.onCheckedChanged(this, -1);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (child instanceof TableRow) {
			TableRow row = (TableRow) child;
			for (int i = 0; i < row.getChildCount(); i++)
				track(row.getChildAt(i));
		} else {
			track(child);
		}
	}

	private void track(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			button.setOnCheckedChangeListener(mChildListener);
			// When several added buttons are already checked, the last one added stays checked and
			// the earlier ones are unchecked.
			if (button.isChecked()) {
				if (mChecked != null)
					mChecked.setChecked(false);
				mChecked = button;
			}
		}
	}
}
