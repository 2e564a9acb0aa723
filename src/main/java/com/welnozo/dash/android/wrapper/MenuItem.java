/*
 * Builds a tree of menu entries from parsed JSON, filling each node's title, id and link and
 * turning its subItems array into child nodes by recursing through createMenuItems. Fields that
 * cannot be read keep their empty defaults.
 */
package com.welnozo.dash.android.wrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuItem {
	String title = "";
	String link = "";
	String id = "";
	
	MenuItem[] subItems = new MenuItem[0];
	
	public MenuItem(JSONObject jsonMenuObject) {
		// Each key is read in its own try, so a missing key leaves only that field at its default.
		try { this.setTitle(jsonMenuObject.getString("title")); }
		catch(JSONException e) {}
		
		try { this.setId(jsonMenuObject.getString("id")); }
		catch(JSONException e) {}
		
		try { this.setLink(jsonMenuObject.getString("link")); }
		catch(JSONException e) {}
		
		try { 
			JSONArray jsonSubItems = jsonMenuObject.getJSONArray("subItems"); 
			if (jsonSubItems != null) {
				MenuItem[] items = MenuItem.createMenuItems(jsonSubItems);
				this.setSubItems(items);
			}
		}
		catch(JSONException e) {}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public MenuItem[] getSubItems() {
		return subItems;
	}

	public void setSubItems(MenuItem[] subItems) {
		this.subItems = subItems;
	}
	
	public static MenuItem[] createMenuItems(JSONArray jsonItems) {
		MenuItem[] items;
		try {
			items = new MenuItem[jsonItems.length()];
			for(int i = 0; i < items.length; i++) {
				items[i] = new MenuItem(jsonItems.getJSONObject(i));
			}
		} catch (JSONException e) {
			// One non-object element empties the whole level: a three-item array with a bad second
			// entry yields zero items, not two.
			items = new MenuItem[0];
		}
		return items;
	}
}
