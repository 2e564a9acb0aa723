/*
 * Owns the activity's Cordova web view and the login flag, and turns native menu actions into
 * calls on the page's DashBridge script. init loads the packaged index page. handlePause,
 * handleResume and handleDestroy forward lifecycle events to the web view. While logged in, a
 * pause also starts a 10-second Timer that resumes or pauses the web view as the screen and
 * foreground state change. The getMenuListAdapter overloads flatten MenuItem trees into indented
 * list rows, and processMenu, logout and notifyMenuHidden inject JavaScript into the page.
 */
package com.welnozo.dash.android.wrapper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.adapters.MenuListAdapter;
import com.welnozo.dash.android.slidingactivity.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaWebView;

public class BMWHandler
{
	SlidingFragmentActivity activity;
	private CordovaWebView webView;
	/**
	 * Set through setBmwLoggedIn from the page's login and logout actions. It decides whether the
	 * drawer may open and whether a pause starts the foreground timer.
	 */
	boolean bmwLoggedIn;
	
	public BMWHandler(SlidingFragmentActivity activity)
	{
		this.activity = activity;
	}
	
	public void init()
	{
		// Cordova's Config is initialized for this activity before the page is loaded.
		Config.init(activity);
		
		try
		{
			webView = (CordovaWebView) activity.findViewById(R.id.bmw_webview);
			webView.loadUrl("file:///android_asset/www/index.html", 6000);
		}
		catch(Exception e)
		{
			
		}
	}
	
	public void handleResume()
	{
		// Resuming marks the app active and stops the watchdog from the last pause. Nulling the
		// field also makes a queued pause runnable from that timer fail its identity check.
		appActive = true;
		if (foregroundStatusTimer != null)
		{
			foregroundStatusTimer.cancel();
			foregroundStatusTimer.purge();
			foregroundStatusTimer = null;
		}
		
		if(webView != null)
		{
			webView.handleResume(true, false);
		}
	}
	
	public void handleDestroy()
	{
		if (foregroundStatusTimer != null)
		{
			foregroundStatusTimer.cancel();
			foregroundStatusTimer.purge();
			foregroundStatusTimer = null;
		}
	}
	
	/**
	 * Written on the UI thread and on the Timer's thread, hence volatile.
	 */
	private volatile boolean appActive;
	Timer foregroundStatusTimer;
	public void handlePause()
	{
		appActive = false;
		// The watchdog runs only for a logged-in user. Its first check is after 10 s, then every
		// 10 s, on a Timer thread, and web view calls are posted back to the UI thread.
		if (isBmwLoggedIn())
		{
			final Timer timer = new Timer();
			foregroundStatusTimer = timer;
			foregroundStatusTimer.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() {
					PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
					// The app counts as foreground when the screen is on and a running process
					// named after the package has IMPORTANCE_FOREGROUND.
					if (powerManager.isScreenOn() && isAppOnForeground(activity))
					{
						// Only state changes act: going from inactive to active resumes the web
						// view once, and going from active to inactive pauses it once. Repeated
						// ticks in the same state do nothing.
						if (!appActive)
						{
							activity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									webView.handleResume(true, false);			
								}});
						}
						appActive = true;
					}
					else
					{
						if (appActive)
						{
							activity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									// This drops the pause if the timer was cancelled or replaced
									// after the runnable was queued.
									if (foregroundStatusTimer == timer)
									{
										webView.handlePause(true);
									}
								}});
						}
						appActive = false;
					}
				}
			}, 10000, 10000);
		}
		
		if(webView != null)
		{
			// The web view is paused at once whatever the login state; the watchdog may resume it
			// later.
			webView.handlePause(true);
		}
	}
	
	private boolean isAppOnForeground(Context context) {
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    if (appProcesses == null) {
	        return false;
	    }
	    final String packageName = context.getPackageName();
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
	        		appProcess.processName.equals(packageName)) {
	            return true;
	        }
	    }
	    return false;
	}
	
	public boolean isBmwLoggedIn() {
		return bmwLoggedIn;
	}

	public void setBmwLoggedIn(boolean bmwLoggedIn) {
		this.bmwLoggedIn = bmwLoggedIn;
	}
	
	public CordovaWebView getWebView() {
		return webView;
	}

	public void setWebView(CordovaWebView webView) {
		this.webView = webView;
	}

	public void logout()
	{
		webView.sendJavascript("DashBridge.selectItem('logout')");
	}
	
	/**
	 * For example, with dashList {"Account","Logout"}, start index 0, and one item A with sub-item
	 * B, the rows are "Account", " A", "    B", "Logout". The two fixed rows get dash ids 0 and 1,
	 * and the item rows get no dash id. Every item's getSubItems must return a non-null iterable.
	 */
	public MenuListAdapter getMenuListAdapter(MenuItem[] menuItems, String[] dashList, int bmwMenuStartIndex) {
		if (menuItems == null) {
			menuItems = new MenuItem[0];
		}
		List<MenuListAdapter.ListItem> dashMenuList = new ArrayList<>();
		for (int i = 0; i < dashList.length; i++) {
			MenuListAdapter.ListItem listItem = new MenuListAdapter.ListItem();
			listItem.setTitle(dashList[i]);
			listItem.setDashMenuId(i);
			dashMenuList.add(listItem);
			if (i == bmwMenuStartIndex) {
				// The header row is enabled only when there are no BMW items.
				listItem.setEnabled(menuItems.length == 0);
				for (MenuItem menuItem : menuItems) {
					listItem = new MenuListAdapter.ListItem();
					listItem.setTitle(" " + menuItem.getTitle());
					listItem.setBmwMenuItem(menuItem);
					dashMenuList.add(listItem);

					for (MenuItem subItem : menuItem.getSubItems()) {
						listItem = new MenuListAdapter.ListItem();
						listItem.setTitle("    " + subItem.getTitle());
						listItem.setBmwMenuItem(subItem);
						listItem.setSubMenuFlag(true);
						dashMenuList.add(listItem);
					}
				}
			}
		}
		return new MenuListAdapter(activity.getApplicationContext(), R.layout.simple_list_item_white_customfont, dashMenuList.toArray(new MenuListAdapter.ListItem[dashMenuList.size()]));
	}

	/**
	 * Top-level items are unindented and sub-items are indented by four spaces. A logout row is
	 * appended only when at least one item exists.
	 */
	public MenuListAdapter getMenuListAdapter(MenuItem[] menuItems)
	{
		if (menuItems == null) {
			menuItems = new MenuItem[0];
		}
		List<MenuListAdapter.ListItem> dashMenuList = new ArrayList<>();
		for (MenuItem menuItem : menuItems) {
			MenuListAdapter.ListItem listItem = new MenuListAdapter.ListItem();
			listItem.setTitle(menuItem.getTitle());
			listItem.setBmwMenuItem(menuItem);
			dashMenuList.add(listItem);
			for(MenuItem subItem : menuItem.getSubItems())
			{
				listItem = new MenuListAdapter.ListItem();
				listItem.setTitle("    " + subItem.getTitle());
				listItem.setBmwMenuItem(subItem);
				listItem.setSubMenuFlag(true);
				dashMenuList.add(listItem);
			}
		}
		if (menuItems.length > 0) {
			MenuListAdapter.ListItem logoutItem = new MenuListAdapter.ListItem();
			logoutItem.setTitle(activity.getResources().getString(R.string.db_logout));
			dashMenuList.add(logoutItem);
		}

		return new MenuListAdapter(activity.getApplicationContext(), R.layout.simple_list_item_white_customfont, dashMenuList.toArray(new MenuListAdapter.ListItem[dashMenuList.size()]));
	}
	
	public void processMenu(MenuItem menuItem) {
		// Sets DashBridge.isMenuShowing and selects the item inside one immediately invoked
		// function, with the id placed between single quotes.
		getWebView().loadUrl(String.format("javascript:(function(){DashBridge.isMenuShowing=true;DashBridge.selectItem('%s')})();", menuItem.getId()));
	}
	
	public void hideMenu() {
		// toggle flips the drawer, so checking isBehindShowing first means hideMenu and showMenu
		// leave an already-matching drawer alone. hideMenu still notifies the page every time.
		if (activity.getSlidingMenu().isBehindShowing())
		{
			activity.toggle();
		}
		notifyMenuHidden();
	}
	
	public void showMenu() {
		if (!activity.getSlidingMenu().isBehindShowing())
		{
			activity.toggle();
		}
	}
	
	public void notifyMenuHidden() {
		getWebView().loadUrl("javascript:DashBridge.hideMenu()");
	}
}
