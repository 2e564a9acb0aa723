/*
 * Shows a "Deal Details" map screen that is centred on one fixed coordinate at zoom level 12. It
 * has a custom action-bar back button that closes the screen with a slide animation. Each time the
 * screen becomes visible it clears the app's notifications and registers an in-app push receiver.
 * That receiver is unregistered again when the screen pauses.
 */
package com.welnozo.dash.android.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.components.ItemizedMapOverlay;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.ExceptionHandler;

import java.util.List;

public class DealsMapActivity extends SherlockMapActivity
{

	public MapView						mMapView;
	private ItemizedMapOverlay			itemizedOverlay;
	private Button					mActionBarHomeUp_layout;
	private List<Overlay>				mapOverlays;
	private OverlayItem					overlayitem;
	private MapController				mMapController;
	public View							mMapViewContainer;
	private BroadcastReceiver			mPushNotificationsReceiver;

	/**
	 * MapActivity subclasses must report whether a route is shown; this screen never shows one.
	 */
	protected boolean isRouteDisplayed()
	{
		return false;
	}

	/**
	 * Converts degrees to the integer microdegrees GeoPoint takes, truncating: 1.3325166 becomes
	 * 1332516 and 103.925275 becomes 103925275.
	 */
	private static final class LatLonPoint extends GeoPoint
	{

		public LatLonPoint(double latitude, double longitude)
		{
			super((int) (latitude * 1000000), (int) (longitude * 1000000));
		}

	}

	View.OnClickListener	mAb_homeListener	= new View.OnClickListener()
												{

													@Override
													public void onClick(View v)
													{
														finish();
														overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
													}
												};

	protected void onResume()
	{
		// Cancels every notification this app has posted each time the screen is shown.
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancelAll();
		super.onResume();
		mPushNotificationsReceiver = CommonUtilities.registerForInAppPushNotifications(this);

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Unregisters in onPause to balance the registration made in onResume.
		if (mPushNotificationsReceiver != null)
		{
			unregisterReceiver(mPushNotificationsReceiver);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window out of screenshots and non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.mapview);
		ExceptionHandler.register(DealsMapActivity.this);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayUseLogoEnabled(false);
		ab.setTitle(" ");

		ab.setCustomView(R.layout.actionbar_title_layout);
		((CustomFontTextView) findViewById(R.id.actionbar_custom_title)).setText("Deal Details");
		mActionBarHomeUp_layout = (Button) findViewById(R.id.home_up_layout);
		mActionBarHomeUp_layout.setOnClickListener(mAb_homeListener);
		mMapView = (MapView) findViewById(R.id.v2_map);
		// If the layout has no map view, map setup is skipped and the screen shows only the action
		// bar content.
		if (mMapView != null)
		{
			mMapView.setBuiltInZoomControls(false);
			mMapView.setSatellite(false);
			mMapController = mMapView.getController();
			GeoPoint point = new LatLonPoint(1.3325166, 103.925275);
			mMapController.animateTo(point);
			mMapController.setZoom(12);
		}

	}

}
