/*
 * Lists merchants near the device, built from a JSON result carried by a broadcast with action
 * com.welnozo.action.service.COMPLETED. onCreateView registers a one-shot receiver, creates an
 * empty adapter, starts location updates on the best provider and keeps that provider's last known
 * fix as currentLocation. When the result arrives, updateMerchantList parses the merchant array
 * and passes it with the fix's coordinates to GeoHelper.getClosestPoints. It then appends the
 * returned merchants to the adapter. A tap opens the payment screen for that merchant, and
 * onDestroyView removes the location and broadcast registrations.
 */
package com.welnozo.dash.android.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.activities.PayforbusinessActivity;
import com.welnozo.dash.android.factory.Merchant;
import com.welnozo.dash.android.utils.GeoHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearByMerchantListFragment extends SherlockListFragment {

	private static final String TAG = NearByMerchantListFragment.class.getSimpleName();
	String merchantListJsonString;
	JSONObject merchantListJson;
	JSONArray locationsArray;
	private String bestProvider;
	Location currentLocation;
	double latitude,longitude;
	private Context context;
	private TextView emptyText;
	private ListView nearByList;
	ArrayAdapter<Merchant> mAdapter;
	private LocationListener locationListener;
	private ArrayList<Merchant> nearMeMerchants;
	LocationManager mlocManager;
	private BroadcastReceiver merchantListReceiver;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.settings_list_layout, null);

		nearByList = (ListView) root.findViewById(android.R.id.list);
		// This runs before mAdapter and currentLocation are assigned. updateMerchantList reaches
		// the adapter only when currentLocation is non-null, so a result handled during this call
		// never touches the null adapter.
		registerForMerchantUpdates();
		context = this.getSherlockActivity().getApplicationContext();
		emptyText = (TextView)root.findViewById(android.R.id.empty);
		mlocManager=(LocationManager) this.getSherlockActivity().getSystemService(Context.LOCATION_SERVICE);
		mAdapter = new ArrayAdapter<Merchant>(context,R.layout.simple_list_item_dashfont,new ArrayList<Merchant>());
		nearByList.setAdapter(mAdapter);

		List<String> providers = mlocManager.getAllProviders();
		for(String provider : providers){
			printProvider(provider);
		}

		Criteria criteria = new Criteria();
		// With enabledOnly false, the chosen provider may be disabled. The same name serves both
		// the update request and the last known fix below.
		bestProvider = mlocManager.getBestProvider(criteria, false);
		printProvider(bestProvider);
		locationListener = new LocationListener()  {

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			@Override
			public void onProviderEnabled(String provider) {
			}
			@Override
			public void onProviderDisabled(String provider) {
			}
			@Override
			public void onLocationChanged(Location location) {
			}
		};
		// Zero minimum time and distance ask for every update, but the listener above ignores
		// them. So currentLocation is set only by the next line, and with no cached fix it stays
		// null and no merchants are listed.
		mlocManager.requestLocationUpdates(bestProvider,  0, 0, locationListener);
		currentLocation = mlocManager.getLastKnownLocation(bestProvider);   
		printLocation(currentLocation);    

		return root;
	}
	@Override
	public void onStart() {

		if(mAdapter.getCount() == 0){
			emptyText.setText("No Merchants found near by");
		}
		super.onStart();
	}
	private void registerForMerchantUpdates(){
		merchantListReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// Unregistering first makes the receiver handle a single result. Clearing the
				// field stops onDestroyView from unregistering it again, which Android rejects
				// with an IllegalArgumentException.
				c.unregisterReceiver(this);
				merchantListReceiver = null;
				if(intent != null)	{
					updateMerchantList(intent);
				}
			}
		};
		IntentFilter filter = new IntentFilter("com.welnozo.action.service.COMPLETED");
		// A sticky broadcast, if one is pending, is returned right away
		Intent intent = getSherlockActivity().registerReceiver(merchantListReceiver, filter);
		// A pending sticky result is handled at once, without waiting for onReceive.
		if(intent != null){
			updateMerchantList(intent);
		}
	}
	@SuppressLint("NewApi")
	protected void updateMerchantList(Intent intent) {
		
		merchantListJsonString = intent.getStringExtra("result");
		if(merchantListJsonString != null){
			try {
				merchantListJson = new JSONObject(merchantListJsonString);
				// Expects the path getMerchantsForHeatmapRs.responseVO.MerchantVO. A missing level
				// or malformed JSON throws, and both fields are nulled so the check below skips
				// the update.
				locationsArray =  merchantListJson.getJSONObject("getMerchantsForHeatmapRs").getJSONObject("responseVO").getJSONArray("MerchantVO");
			} catch (JSONException e) {
				merchantListJson = null;
				locationsArray = null;
			}
			if(currentLocation != null && locationsArray != null){
				latitude = currentLocation.getLatitude();
				longitude = currentLocation.getLongitude();
				nearMeMerchants = GeoHelper.getClosestPoints(latitude,longitude,locationsArray);
				if(nearMeMerchants != null){
					if (Build.VERSION.SDK_INT >= 11) {
						// Items are appended, not replaced, so a later result adds its merchants
						// after those already shown. ArrayAdapter.addAll exists only from API 11,
						// hence the loop for older versions.
						mAdapter.addAll(nearMeMerchants);
					} else {
						for (Merchant item : nearMeMerchants) {
							mAdapter.add(item);
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	private void printProvider(String provider){
		mlocManager.getProvider(provider);
	}
	private void printLocation(Location loc){
	}
	@Override
	public void onListItemClick(ListView parent,View v,int position,long id){

		super.onListItemClick(parent, v, position, id);	
		Intent intent = new Intent(getSherlockActivity(),PayforbusinessActivity.class);
		Merchant selectedFromList = (Merchant)(parent.getItemAtPosition(position));		
		// The whole Merchant travels as an extra, and its name and outlet id are also sent
		// separately under "name" and "number".
		intent.putExtra("MerchantItem",selectedFromList);
		intent.putExtra("name",selectedFromList.getName());
		intent.putExtra("number",selectedFromList.getOutletId());
		startActivity(intent);
		(getSherlockActivity()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}
	@Override
	public void onDestroyView() {
		// Releases the updates requested in onCreateView. The receiver is unregistered only if it
		// has not fired yet, since onReceive nulls the field.
		mlocManager.removeUpdates(locationListener);
		if (merchantListReceiver != null) {
			getSherlockActivity().unregisterReceiver(merchantListReceiver);
			merchantListReceiver = null;
		}
		super.onDestroyView();
	}

}
