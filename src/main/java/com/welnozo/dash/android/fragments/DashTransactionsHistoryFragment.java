/*
 * Shows a transaction history list and opens a detail screen for the tapped entry. onCreateView
 * leaves the list with no adapter. transactionsAdapter is a public field with a getter, and
 * nothing in this class assigns it or attaches it to innerList. animate() staggers a jump
 * animation over the visible rows once onCreateView has set innerList, and destroying the view
 * hides the support action bar.
 */
package com.welnozo.dash.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.activities.TransactionDetailsActivity;
import com.welnozo.dash.android.adapters.DashTransactionsListAdapter;

import org.json.JSONObject;

public class DashTransactionsHistoryFragment extends SherlockFragment {

	public DashTransactionsListAdapter transactionsAdapter;

	public ListView innerList;

	public void animate() {

		innerList.post(new Runnable() {
			@Override
			public void run() {
				// Same bottom-up stagger as the deals list, but scaled by 0.8: with 4 visible
				// rows, row 3 starts after 200 ms and row 0 after 800 ms.
				for (int i = innerList.getChildCount() - 1; i >= 0; i--) {

					// we delay the animation depending of the item position
					float delay = (float) ((float) (innerList.getChildCount() - i) / (float) innerList.getChildCount() * 0.8);

					long offset = (long) (delay * 1000);

					Animation animation = AnimationUtils.loadAnimation(getSherlockActivity(), R.anim.jump);

					animation.setStartOffset(offset);


					innerList.getChildAt(i).startAnimation(animation);
				}
			}
		});
	}

	public DashTransactionsListAdapter getTransactionsAdapter() {
		return transactionsAdapter;
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}

	public void onDestroyView() {

		ActionBar ab = getSherlockActivity().getSupportActionBar();

		// The bar is hidden before the superclass tears down the view.
		ab.hide();

		super.onDestroyView();
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		View v = inflater.inflate(R.layout.transactions_fragment, container, false);	

		innerList = (ListView) v.findViewById(R.id.innerListView);

		innerList.setAdapter(null);
		innerList.setScrollingCacheEnabled(false);
		innerList.setDividerHeight(0);


		innerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {	

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {


				Object listItem = parent.getItemAtPosition(position);

				// Rows whose item is not a JSONObject, including a null item, are ignored.
				if(listItem instanceof JSONObject) {
					JSONObject selectedTransaction = ((JSONObject)listItem);
					
					Intent i = new Intent(getSherlockActivity(), TransactionDetailsActivity.class);
					// The whole transaction is passed as its JSON text under the
					// "Transaction_details" extra.
					i.putExtra("Transaction_details", selectedTransaction.toString());
					startActivity(i);
					getSherlockActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}

			}
		});


		return v;
	}



}
