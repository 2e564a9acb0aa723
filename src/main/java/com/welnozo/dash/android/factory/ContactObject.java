/*
 * A Serializable holder for a contact: an id, a display name, one number with its type, and a list
 * of numbers, all set and read through plain accessors. toString gives the name, or null if none
 * is set.
 */
package com.welnozo.dash.android.factory;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String contactId;
	private String contactName;
	private String number;
	private String type;
	/**
	 * Stored and returned as the same reference, so a change made to the list by a caller shows
	 * here.
	 */
	private ArrayList<String> numberList;

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<String> getNumberList() {
		return numberList;
	}

	public void setNumberList(ArrayList<String> numberList) {
		this.numberList = numberList;
	}

	/** The name the contact lists show and index by. */
	@Override
	public String toString() {
		return contactName;
	}
}
