// Stand-in for Apache Cordova 3.x org.apache.cordova.CordovaWebViewClient.
package org.apache.cordova;

import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient
{
	public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view)
	{
	}
}
