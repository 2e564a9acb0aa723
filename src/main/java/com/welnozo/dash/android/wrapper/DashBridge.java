/*
 * A Cordova plugin that receives menu and login actions from page JavaScript and relays them to
 * the hosting activity through DashBridgeCallback. Each recognised action is posted with
 * runOnUiThread, and execute returns true as soon as it is posted, without calling the
 * CallbackContext. execute returns false for unknown actions or when the activity does not
 * implement the interface.
 */
package com.welnozo.dash.android.wrapper;

import android.app.Activity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DashBridge extends CordovaPlugin
{
	static final String ACTION_SHOW_MENU = "showMenu";
	static final String ACTION_LOG_IN = "login";
	static final String ACTION_LOG_OUT = "logout";
	static final String ACTION_SHOW_DASH_LOGIN = "showDashLogin";

	@Override
	public boolean execute(String action, final JSONArray args, final CallbackContext cb) throws JSONException
	{
		if(cordova.getActivity() instanceof DashBridgeCallback)
		{
			// ensure is on UI Thread.
			final Activity activity = cordova.getActivity();

			final DashBridgeCallback dashBridgeCallback = (DashBridgeCallback) activity;
			// if action: showMenu
			if(ACTION_SHOW_MENU.equals(action))
			{
				activity.runOnUiThread(new Runnable()
				{	
					@Override
					public void run()
					{
						dashBridgeCallback.bmwShowMenu();
					}
				});


			}
			else if(ACTION_LOG_IN.equals(action))
			{
				// On login, the flag is set before the menu is built from the call's arguments.
				activity.runOnUiThread(new Runnable()
				{	
					@Override
					public void run()
					{
						dashBridgeCallback.bmwUpdateLoginStatus(true);
						MenuItem[] menuItems = MenuItem.createMenuItems(args);
						dashBridgeCallback.bmwSetupMenu(menuItems);
					}
				});

			}
			else if(ACTION_LOG_OUT.equals(action))
			{
				// On logout, the flag is cleared and the list is rebuilt with only the fixed rows,
				// which also closes the drawer.
				activity.runOnUiThread(new Runnable()
				{	
					@Override
					public void run()
					{
						dashBridgeCallback.bmwUpdateLoginStatus(false);
						dashBridgeCallback.bmwSetupMenu(null);
					}
				});
			}
			else if(ACTION_SHOW_DASH_LOGIN.equals(action))
			{
				activity.runOnUiThread(new Runnable()
				{	
					@Override
					public void run()
					{
						// showDashLogin ends the activity by way of bmwLogoutFinished.
						dashBridgeCallback.bmwLogoutFinished();
					}
				});

			}
			else
			{
				return false;	
			}
			return true;
		}
		return false;
	}
	
	/**
	 * DashBridge calls bmwShowMenu, bmwUpdateLoginStatus, bmwSetupMenu and bmwLogoutFinished, each
	 * on the UI thread. It never calls bmwHideMenu or bmwNotifyMenuHidden.
	 */
	public interface DashBridgeCallback
	{
		void bmwHideMenu();
		void bmwShowMenu();
		void bmwSetupMenu(MenuItem[] menuItems);
		void bmwLogoutFinished();
		void bmwUpdateLoginStatus(boolean loginStatus);
		void bmwNotifyMenuHidden();
	}
}
