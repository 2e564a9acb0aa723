/*
 * The pay-for-friend screen's contacts drawer: the same multi-direction drawer under its own name,
 * with the same attrs and the inherited OnDrawerOpenListener / OnDrawerCloseListener.
 */
package com.welnozo.dash.android.components;

import android.content.Context;
import android.util.AttributeSet;

public class MultiDirectionSlidingDrawerPayForFriend extends MultiDirectionSlidingDrawer {

	public MultiDirectionSlidingDrawerPayForFriend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
