// Stand-in for the Facebook Android SDK 3.x com.facebook.Session (sign-in): no session ever opens, every login attempt fails.
package com.facebook;

import android.app.Activity;

import java.util.List;

public class Session
{
	private static Session activeSession;
	private SessionState state = SessionState.CREATED;

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest
	{
		StatusCallback callback;

		public OpenRequest(Activity activity)
		{
		}

		public OpenRequest setPermissions(List<String> permissions)
		{
			return this;
		}

		public OpenRequest setCallback(StatusCallback statusCallback)
		{
			callback = statusCallback;
			return this;
		}
	}

	/**
	 * Creates a session when none exists, unlike the SDK, which returns null in that case.
	 */
	public static Session getActiveSession()
	{
		if (activeSession == null)
		{
			activeSession = new Session();
		}
		return activeSession;
	}

	/**
	 * Always fails the login and calls back with CLOSED_LOGIN_FAILED, where the SDK opens a
	 * session or shows its login UI.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		activeSession = new Session();
		activeSession.failLogin(callback);
		return activeSession;
	}

	public void openForRead(OpenRequest request)
	{
		failLogin(request.callback);
	}

	private void failLogin(StatusCallback callback)
	{
		state = SessionState.CLOSED_LOGIN_FAILED;
		if (callback != null)
		{
			callback.call(this, state, new FacebookException("Facebook sign-in is not available"));
		}
	}

	public boolean isOpened()
	{
		return state.isOpened();
	}

	public boolean isClosed()
	{
		return state.isClosed();
	}

	public void closeAndClearTokenInformation()
	{
		state = SessionState.CLOSED;
	}
}
