/*
 * A Cordova plugin that answers two JavaScript actions with version strings. wrapperVersion
 * returns the text of the raw resource wrapper_version, and appVersion returns the app's
 * versionName. Unknown actions and thrown exceptions are reported through the error callback and
 * make execute return false.
 */
package com.welnozo.dash.android.wrapper;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welnozo.dash.android.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class BMWWrapperPlugin extends CordovaPlugin
{
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext cb) throws JSONException {
		boolean actionVerified = true;
		try {
			if("wrapperVersion".equals(action))
			{
				cb.success(getWrapperVersion());
			}
			else if("appVersion".equals(action))
			{
				cb.success(getAppVersion());
			}
			else
			{
				actionVerified = false;
				cb.error("Invalid action");
			}
		} catch (Exception e) {
			actionVerified = false;
			cb.error(e.getMessage());
		}
		return actionVerified;
	}
	
	private String getWrapperVersion()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			InputStream is = cordova.getActivity().getResources().openRawResource(R.raw.wrapper_version);
			
			// The resource is copied one byte at a time until read returns -1. An IOException
			// returns whatever was read so far, possibly an empty string.
			int i = is.read();
			while(i != -1)
			{
				out.write(i);
				i = is.read();
			}
			is.close();
		}
		catch(IOException e) {
			
		}
		return out.toString();
	}
	
	private String getAppVersion()
	{
		String version = "";
		try {
			// The package name comes from the activity's own component. If the package cannot be
			// found, the result is an empty string.
			ComponentName comp = new ComponentName(cordova.getActivity(), cordova.getActivity().getClass());
			PackageInfo pinfo = cordova.getActivity().getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return version;
		}

		return version;
	}
}
