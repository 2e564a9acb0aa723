/*
 * Hosts a Cordova web view inside a sliding-menu activity and acts as the native side of
 * DashBridge. onCreate lets BMWHandler load the page, then installs a web client. That client
 * sends facebook and twitter links to an external browser, cancels loads that hit TLS errors, and
 * snapshots the screen after each page finishes. JavaScript actions arrive as DashBridgeCallback
 * calls, which build, show and hide the sliding menu and finish the activity on logout or when the
 * menu is requested while logged out. Lifecycle events are forwarded to BMWHandler, which owns the
 * web view and the login flag.
 */
package com.welnozo.dash.android.wrapper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.adapters.MenuListAdapter;
import com.welnozo.dash.android.slidingactivity.SlidingFragmentActivity;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.UIOperationUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class BMWActivity extends SlidingFragmentActivity implements CordovaInterface, DashBridge.DashBridgeCallback
{	
	/**
	 * These are positions in the bmw_list_items string array. BMW menu entries are nested under
	 * index 0, and a click on the row with index 1 is treated as logout.
	 */
	private static final int LIST_DASHACCOUNT = 0;
	private static final int LIST_LOGOUT = 1;
	
	/**
	 * The handler is built at field initialisation, but its init looks up views, so onCreate calls
	 * init only after setContentView.
	 */
	BMWHandler bmwHandler = new BMWHandler(this);
	
	private CordovaWebView webView;
	private final ExecutorService threadPool = Executors.newCachedThreadPool();	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is set, so this line comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bmw);
		setBehindContentView(R.layout.bmw_menu_frame);
		
		UIOperationUtils.setUpSlidingMenu(this);
		
		bmwHandler.init();
		// The client installed below is attached to the same web view that init loaded the page
		// into.
		webView = bmwHandler.getWebView();
		
		webView.setWebViewClient(new CordovaWebViewClient(this, webView)
		{
			@Override
	        public boolean shouldOverrideUrlLoading(WebView webView, String url)
	        {
	            // The activity's own handler gets the first chance at each URL; Cordova's default
	            // handling runs only when it declines.
	            return webClientHandler.shouldOverrideUrlLoading(webView, url) ? true : super.shouldOverrideUrlLoading(webView, url);
	        }
			
			@Override
			public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error)
			{
				// The load is cancelled in both branches. The flag only decides whether the user
				// also sees an error dialog whose button closes the activity.
				if(Constants.isValidCertificateRequired)
				{
					handler.cancel();
					String message = "Slow or no internet connection available, please try again.";
					UIOperationUtils.showDialog(BMWActivity.this, message, "Error", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							BMWActivity.this.finish();
						}
					});
				}
				else
				{
					handler.cancel();
				}
				return;
			}
			
			
			@Override
	        public void onPageFinished(WebView view, String url)
	        {
	            super.onPageFinished(view, url);

	            webClientHandler.onPageFinished(view, url);
	            
	            // The Handler is created on the UI thread. One second after each finished page, it
	            // captures the view into Constants.backgroundImg and shows it in img_prev_screen.
	            Handler handler =   new Handler();

	    		Runnable runnable 	= 	new Runnable()
	    		{
	    			public void run()
	    			{
	    				Constants.loadBitmapFromView(BMWActivity.this);
	    		    	ImageView img = (ImageView) findViewById(R.id.img_prev_screen);
	    		    	img.setImageBitmap(Constants.backgroundImg);
	    			}
	    		};

              handler.postDelayed(runnable, 1000);
	        }
		});
		
		getSupportActionBar().hide();
	}	
	
	// ========= BMWActivity.class functions ==================
	
	@Override
	public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode)
	{}
	
	@Override
	public void setActivityResultCallback(CordovaPlugin plugin)
	{}
	
	@Override
	public Activity getActivity()
	{
		return this;
	}
	
	@Override
	public Object onMessage(String id, Object data)
	{
		return null;
	}
	
	@Override
	public ExecutorService getThreadPool()
	{
		// A single cached pool is handed to every plugin that asks; it grows threads on demand and
		// reuses idle ones.
		return threadPool;
	}

	@Override
	public void bmwHideMenu()
	{
		bmwHandler.hideMenu();
	}
	
	@Override
	public void bmwShowMenu()
	{
		// The drawer opens only for a logged-in user; otherwise the request closes the activity.
		if(bmwHandler.isBmwLoggedIn())
		{
			bmwHandler.showMenu();
		}
		else
		{
			finish();
		}
	}
	
	@Override
	public void bmwSetupMenu(MenuItem[] menuItems)
	{
		final ListView lvMenu				=	(ListView) findViewById(R.id.menu_list);
		// The fixed rows come from bmw_list_items, and the page's menu items are inserted right
		// after row LIST_DASHACCOUNT.
		MenuListAdapter settingListAdapter	=	bmwHandler.getMenuListAdapter(menuItems,getActivity().getResources().getStringArray(R.array.bmw_list_items), LIST_DASHACCOUNT);
		
		lvMenu.setAdapter(settingListAdapter);
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The click is resolved from the row view's tag, which must be a
				// MenuListAdapter.ListItem. Rows that are not enabled ignore clicks.
				MenuListAdapter.ListItem listItem = (MenuListAdapter.ListItem) view.getTag();
				if (listItem.isEnabled()) {
					// Rows that carry a BMW item send its id to the page and close the drawer. The
					// plain row with dash id LIST_LOGOUT asks for confirmation first.
					if (listItem.getBmwMenuItem() != null) {
						bmwHandler.processMenu(listItem.getBmwMenuItem());
						Constants.lastIndexClickedFromHomeMenu = listItem.getDashMenuId();
						bmwHideMenu();
					}
					else if (listItem.getDashMenuId() == LIST_LOGOUT) {

						String logOutMessage = Constants.getPreference("logged_out_key");
						String logOutHeader = Constants.getPreference("db_logout_key");
						UIOperationUtils.showDialogWithCancel(BMWActivity.this, logOutMessage, logOutHeader, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// This only asks the page to log out. The activity itself is
								// finished later by bmwLogoutFinished, which DashBridge calls on
								// the showDashLogin action.
								bmwHandler.logout();
								bmwHideMenu();
							}
						});
					}
				}
			}
		});

		// A null or empty menu, as sent on logout, also closes the drawer and tells the page.
		if (menuItems == null || menuItems.length == 0) {
			bmwHideMenu();
		}
	}

	@Override
	public void bmwLogoutFinished() {
		// clear menu list.
		bmwSetupMenu(null);
		// finish activity.
		finish();
	}

	@Override
	public void bmwUpdateLoginStatus(boolean isLoggedIn)
	{
		bmwHandler.setBmwLoggedIn(isLoggedIn);
	}
	
	@Override
	public void bmwNotifyMenuHidden()
	{
		bmwHandler.notifyMenuHidden();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		bmwHandler.handleResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		bmwHandler.handlePause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		bmwHandler.handleDestroy();
	}
	
	// ======== WebClientHandler ===========
	
	WebClientHandler webClientHandler = new WebClientHandler();
	
	class WebClientHandler
	{	
		public boolean shouldOverrideUrlLoading(WebView webView, String url)
		{
			// This is a substring match anywhere in the URL, query included. Returning true stops
			// the web view from loading a URL that was handed to the external browser.
			if(url.contains("facebook") || url.contains("twitter"))
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
				return true;
			}
			return false;
		}

		public void onPageFinished(WebView webView, String url) {
		}
	}
}
