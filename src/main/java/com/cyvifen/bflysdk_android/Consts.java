/*
 * Constants shared by the pairing SDK: the error value sent when a location lookup times out, the
 * action kinds with their numeric codes and request names, and the reply strings the server sends.
 */
package com.cyvifen.bflysdk_android;

public class Consts {

	public static final String LOCATION_TIMEOUT = "500";
	/**
	 * Each action carries a fixed code from 0 to 4, given in declaration order.
	 */
	public static enum ACTIONS {
		SEND(0), RECEIVE(1), SCONFIRM(2), RCONFIRM(3), RESEND(4);
		private int type;

		private ACTIONS(int type) {
			this.type = type;
		}

		public int getNumericType() {
			return type;
		}

	}

	/**
	 * Compares the action against each constant in turn to pick its lowercase name; a null action
	 * falls through to an empty string.
	 */
	public static final String getActionString(ACTIONS action) {
		return action == ACTIONS.SEND ? "send"
				: action == ACTIONS.RECEIVE ? "receive" : action == ACTIONS.SCONFIRM ? "sconfirm" : action == ACTIONS.RCONFIRM ? "rconfirm" : action == ACTIONS.RESEND ? "resend" : "";
	}
	
	/**
	 * Alert messages from the server
	 */
	public static final String NO_MATCH = "NO_MATCH";
	/** Receiver successfully connected to server */
	public static final String RECEIVER_REGISTERED = "RECEIVER_REGISTERED";
	public static final String INVALID_TRANSFER_OR_MATCH = "INVALID_TRANSFER_OR_MATCH";
	public static final String MATCH_CONFIRMED = "MATCH_CONFIRMED";
	public static final String SUCCESS = "SUCCESS";
	public static final String CONFIRMATION_TIME_WINDOW_VIOLATION = "CONFIRMATION_TIME_WINDOW_VIOLATION";
	public static final String MATCH_NOT_CONFIRMED = "MATCH_NOT_CONFIRMED";
}
