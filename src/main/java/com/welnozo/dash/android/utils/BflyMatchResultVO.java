/*
 * Serializable holder pairing a contact's phone number with a match id through plain getters and
 * setters; both fields start null.
 */
package com.welnozo.dash.android.utils;

import java.io.Serializable;

public class BflyMatchResultVO implements Serializable {

	private static final long serialVersionUID = 723498234;
	private String contactPhoneNumber;
	private String matchId;

	public String getContactPhoneNumber() {
		return contactPhoneNumber;
	}

	public void setContactPhoneNumber(String contactPhoneNumber) {
		this.contactPhoneNumber = contactPhoneNumber;
	}

	public String getMatchId() {
		return matchId;
	}

	public void setMatchId(String matchId) {
		this.matchId = matchId;
	}
}
