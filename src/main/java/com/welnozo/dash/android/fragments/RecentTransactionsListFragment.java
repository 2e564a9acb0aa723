/*
 * Lists the logged-in user's recent transactions, read from a map serialized to a per-user file
 * under the app's files directory. Each map entry becomes a list item, with the key as number and
 * the value as name, in the map's stored order. onActivityCreated then either shows an empty
 * message or animates the rows. A tap opens EnterPaymentActivity with the item's name and number.
 */
package com.welnozo.dash.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.activities.EnterPaymentActivity;
import com.welnozo.dash.android.adapters.SimpleDetailsListAdapter;
import com.welnozo.dash.android.factory.SimpleListItemDetails;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.UserDataManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class RecentTransactionsListFragment extends SherlockListFragment {
	private ListView recents;
	SimpleDetailsListAdapter adapter;
	TextView emptyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.settings_list_layout, null);

		recents = (ListView) root.findViewById(android.R.id.list);
		emptyText = (TextView)root.findViewById(android.R.id.empty);
		String currentUser = UserDataManager.getLoggedInUser(getSherlockActivity());
		// The path is <filesDir>/dash/recent_transactions_<user>/recent_transactions, so each user
		// keeps a separate history.
		File dir = new File(getSherlockActivity().getFilesDir()+"/dash/recent_transactions_"+currentUser);
		File file = new File(dir,"recent_transactions");
		@SuppressWarnings("unchecked")
		LinkedHashMap currentTransactions = new LinkedHashMap();
		// Saved map of number -> name; an unreadable or missing file leaves it empty
		FileInputStream fis = null;
		try {				
			fis = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// Each checked read failure is swallowed, so the fragment shows the empty message
			// rather than failing.
			currentTransactions = (LinkedHashMap) ois.readObject();
		} catch (StreamCorruptedException e2) {
		} catch (FileNotFoundException e2) {
		} catch (IOException e2) {
		} catch (ClassNotFoundException e2) {
		} finally {
			// fis is null only when opening the file failed, so there is nothing to close.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e2) {
				}
			}
		} 
		ArrayList<SimpleListItemDetails> recentItems  = new ArrayList<SimpleListItemDetails>();		
		if(currentTransactions.size() != 0){
			// LinkedHashMap iterates in insertion order, so rows keep the saved order. For
			// example, an entry "9876" -> "Corner Store" becomes an item named "Corner Store" with
			// number "9876". Keys and values must be Strings or the casts throw.
			for (Object o : currentTransactions.entrySet())
			{
				Map.Entry pair = (Map.Entry) o;
				SimpleListItemDetails item = new SimpleListItemDetails();
				item.setName((String) pair.getValue());
				item.setNumber((String) pair.getKey());
				recentItems.add(item);
			}
			
		}
		adapter = new SimpleDetailsListAdapter(getSherlockActivity(),recentItems,R.layout.simple_list_item_details);
		recents.setAdapter(adapter);
		return root;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// onCreateView has already run, so adapter is set. Rows are animated only when there is at
		// least one.
		if(adapter.getCount() == 0){
			emptyText.setText("No recent transactions found");
		}else {
			CommonUtilities.animateListviewItems(getListView(),getSherlockActivity());
		}
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onListItemClick(ListView parent,View v,int position,long id){

		super.onListItemClick(parent, v, position, id);	
		Intent intent = new Intent(getSherlockActivity(),EnterPaymentActivity.class);
		// Items come from the adapter built in onCreateView, so the cast to SimpleListItemDetails
		// holds.
		SimpleListItemDetails selectedFromList = (SimpleListItemDetails)(parent.getItemAtPosition(position));		
		intent.putExtra("name",selectedFromList.getName());
		intent.putExtra("number",selectedFromList.getnumber());
		startActivity(intent);
		(getSherlockActivity()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
