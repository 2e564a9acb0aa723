// Stand-in for Apache Cordova 3.x org.apache.cordova.CordovaWebView: a plain WebView, no plugin bridge.
package org.apache.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CordovaWebView extends WebView
{
	public CordovaWebView(Context context)
	{
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}

	public CordovaWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}

	public void loadUrl(String url, int time)
	{
		loadUrl(url);
	}

	public void sendJavascript(String statement)
	{
		// Loads a javascript: URL at once, whereas Cordova queues the statement on its JS bridge.
		loadUrl("javascript:" + statement);
	}

	public void handlePause(boolean keepRunning)
	{
		onPause();
	}

	public void handleResume(boolean keepRunning, boolean activityResultKeepRunning)
	{
		onResume();
	}
}
