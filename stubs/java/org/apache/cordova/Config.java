// Stand-in for Apache Cordova 3.x org.apache.cordova.Config (no config.xml whitelist is read).
package org.apache.cordova;

import android.app.Activity;

public class Config
{
	public static void init(Activity action)
	{
	}
}
