// Stand-in for Apache Cordova 3.x org.apache.cordova.CallbackContext: records the last result or error instead of sending it to JavaScript.
package org.apache.cordova;

public class CallbackContext
{
	private String result;
	private String error;

	public CallbackContext(String callbackId, CordovaWebView webView)
	{
	}

	public void success(String message)
	{
		result = message;
		error = null;
	}

	public void error(String message)
	{
		error = message;
		result = null;
	}

	public String getResult()
	{
		return result;
	}

	public String getError()
	{
		return error;
	}
}
