/*
 * Shows a list of deals and plays entry animations on its rows. onCreateView inflates the layout,
 * attaches a DashDealsListAdapter built on an empty JSONArray and sends every row tap to
 * DealsMapActivity. animate() and animateAllAtOnce() use innerList, so they need onCreateView to
 * have run first. Choosing any options item replays the staggered animation, and destroying the
 * view hides the support action bar.
 */
package com.welnozo.dash.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.activities.DealsMapActivity;
import com.welnozo.dash.android.adapters.DashDealsListAdapter;

import org.json.JSONArray;

public class DashDealsFragment extends SherlockFragment {

	public DashDealsListAdapter dealsAdapter;

	public ListView innerList;

	public void animate() {

		// Posting defers the loop until the list has laid out its children; before that
		// getChildCount() can be zero and nothing would animate.
		innerList.post(new Runnable() {
			@Override
			public void run() {
				// Rows are visited from the bottom up, and the delay grows as the index falls:
				// with 4 visible children, row 3 starts after 0.125 s and row 0 after 0.5 s, which
				// is the upper bound.
				for (int i = innerList.getChildCount() - 1; i >= 0; i--) {

					// we delay the animation depending of the item position
					float delay = (float) (innerList.getChildCount() - i) / (float) innerList.getChildCount() * 0.5f;

					long offset = (long) (delay * 1000);

					// A fresh Animation is loaded for each row because each one carries its own
					// start offset.
					Animation animation = AnimationUtils.loadAnimation(getSherlockActivity(), R.anim.jump);

					animation.setStartOffset(offset);


					innerList.getChildAt(i).startAnimation(animation);
				}
			}
		});
	}

	public void showAllViewsInListItem(){

	}

	public void animateAllAtOnce(){


		innerList.post(new Runnable() {
			@Override
			public void run() {
				for (int i = innerList.getChildCount() - 1; i >= 0; i--) {	

					// Only the R.id.icon view inside each visible row is shown, and all rows fade
					// it in together over 200 ms with no offset.
					innerList.getChildAt(i).findViewById(R.id.icon).setVisibility(View.VISIBLE);
					Animation animation = new AlphaAnimation(0.0f, 1.0f);
					animation.setDuration(200);
					innerList.getChildAt(i).findViewById(R.id.icon).startAnimation(animation);
				}
			}
		});

	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	public void resetListSelection(){

		innerList.setSelection(innerList.getCount()-1);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			break;
		default:
		}

		// Reached for every item, including home, whose case only breaks out of the switch.
		animate();
		return super.onOptionsItemSelected(item);
	}

	public void onDestroyView(){

		ActionBar ab = getSherlockActivity().getSupportActionBar();

		ab.hide();

		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.listview_fragment, container, false);	

		innerList = (ListView) v.findViewById(R.id.innerListView);

		JSONArray array = new JSONArray();

		// The list starts empty because the adapter is given a new, empty array.
		dealsAdapter = new DashDealsListAdapter(getActivity(), array);

		innerList.setAdapter(dealsAdapter);
		innerList.setDividerHeight(0);
		innerList.setScrollingCacheEnabled(false);
		innerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {

				// The tapped position is not used; every row opens the same map screen with a
				// left-push transition.
				startActivity(new Intent(getSherlockActivity(), DealsMapActivity.class));
				getSherlockActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			}
		});

		return v;
	}




}
