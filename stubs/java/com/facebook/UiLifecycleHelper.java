// Stand-in for the Facebook Android SDK 3.x com.facebook.UiLifecycleHelper: the lifecycle calls do nothing, as no session opens.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper
{
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback)
	{
	}

	public void onCreate(Bundle savedInstanceState)
	{
	}

	public void onResume()
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	public void onSaveInstanceState(Bundle outState)
	{
	}

	public void onPause()
	{
	}

	public void onDestroy()
	{
	}
}
