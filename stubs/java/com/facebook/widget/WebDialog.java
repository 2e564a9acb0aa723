// Stand-in for the Facebook Android SDK 3.x com.facebook.widget.WebDialog: show() reports the dialog as cancelled.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog
{
	private final OnCompleteListener listener;

	WebDialog(OnCompleteListener listener)
	{
		this.listener = listener;
	}

	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder
	{
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters)
		{
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener)
		{
			this.listener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(listener);
		}
	}

	/**
	 * Shows nothing and calls the listener at once with a cancel error, where the SDK displays a
	 * web dialog.
	 */
	public void show()
	{
		if (listener != null)
		{
			listener.onComplete(null, new FacebookOperationCanceledException("Facebook is not available"));
		}
	}
}
