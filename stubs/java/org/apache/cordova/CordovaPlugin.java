// Stand-in for Apache Cordova 3.x org.apache.cordova.CordovaPlugin.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin
{
	/**
	 * Nothing in this stub sets this field, whereas Cordova's CordovaPlugin gets it through
	 * initialize when the plugin is loaded.
	 */
	public CordovaInterface cordova;

	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		return false;
	}
}
