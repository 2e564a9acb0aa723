package com.cyvifen.bflysdk_android;

import org.json.JSONObject;

public class MatchResponse {

	private String msg;
	private String userId;
	private String receiverId;
	private String matchId;
	private String amount;
	private String userMsg;
	private String transferId;
	private JSONObject rawJSON;
	private Consts.ACTIONS action;
	private String requestId;
	private static final String USERMSG = "UserMessage";
	private static final String AMOUNT = "Amount";
	private static final String MATCHID = "Matchid";
	private static final String USERID = "Userid";
	private static final String MSG = "Msg";
	private static final String RECEIVERID = "Receiverid";
	private static final String TRANSFERID = "Transferid";
	private static final String REQUESTID = "RequestID";
	/**
	 * Instantiates a new object
	 *
	 * @param msg - Generic response from the server
	 */
	public MatchResponse(String msg) {
		this.msg = msg;
	}

	/**
	 * Instantiates a new object
	 *
	 * @param msg  - Generic response from the server
	 * @param matchId - Specific matchid as assigned by server if exists
	 * @param userId - UserID of the matched receiver
	 */
	public MatchResponse(String msg, String matchId, String userId) {
		this.msg = msg;
		this.matchId = matchId;
		this.userId = userId;
	}

	public MatchResponse(String msg, String receiverId) {
		this.msg = msg;
		this.receiverId = receiverId;
	}

	public MatchResponse(String msg, String amount, String userMsg,
			String userId) {
		super();
		this.amount = amount;
		this.msg = msg;
		this.userMsg = userMsg;
		this.userId = userId;
	}

	/**
	 * Get the Msg
	 * @return String
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * Get the User ID of the matched user
	 * @return String
	 */
	public String getMatchedUserId() {
		return userId;
	}

	/**
	 * Get the Unique Match ID
	 * @return String
	 */
	public String getMatchId() {
		return matchId;
	}

	/**
	 * Get the amount for the match
	 * @return String
	 */
	public String getAmount() {
		return amount;
	}

	/**
	 * Get the User Message used for the current match
	 * @return String
	 */
	public String getUserMsg() {
		return userMsg;
	}

	/**
	 * Get the action for the current match
	 * @return ACTIONS
	 */
	public Consts.ACTIONS getAction() {
		return action;
	}

	/**
	 * Set the action for the current match
	 * @param action
	 */
	public void setAction(Consts.ACTIONS action) {
		this.action = action;
	}

	/**
	 * Sets the amount for the match
	 * @param amount
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * Sets the User Message used for the current match
	 * @param userMsg The message to be sent to the matched user
	 */
	public void setUserMsg(String userMsg) {
		this.userMsg = userMsg;
	}

	/**
	 * Get the receiver id of the other user in the current match
	 * @return String
	 */
	public String getReceiverId() {
		return receiverId;
	}

	/**
	 * Set the receiver id of the other user in the current match
	 * @param receiverId
	 */
	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	/**
	 * Get the Request ID associated with the current match
	 * @return String
	 */
	public String getRequestId() {
		return requestId;
	}

	/**
	 * Set the Request ID associated with the current match
	 * @param requestId
	 */
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * Get the unique Transfer ID associated with current transfer
	 * @return String
	 */
	public String getTransferId() {
		return transferId;
	}

	/**
	 * Set the transfer ID for the current transfer
	 * @param transferId
	 */
	public void setTransferId(String transferId) {
		this.transferId = transferId;
	}

	protected static MatchResponse getMatchResponseForSend(JSONObject data) {
		MatchResponse obj = new MatchResponse(data.optString(MSG),
				data.optString(MATCHID), data.optString(USERID));
		obj.rawJSON = data;
		obj.setUserMsg(data.optString(USERMSG));
		obj.setRequestId(data.optString(REQUESTID));
		obj.setTransferId(data.optString(TRANSFERID));
		return obj;
	}

	protected static MatchResponse getMatchResponseForSendConfirm(
			JSONObject data) {
		MatchResponse obj = new MatchResponse(data.optString(MSG));
		obj.rawJSON = data;
		obj.setUserMsg(data.optString(USERMSG));
		obj.setRequestId(data.optString(REQUESTID));
		return obj;
	}

	protected static MatchResponse getMatchResponseForReceiveConfirm(
			JSONObject data) {
		MatchResponse obj = new MatchResponse(data.optString(MSG),
				data.optString(AMOUNT), data.optString(USERMSG),
				data.optString(USERID));
		obj.rawJSON = data;
		obj.setRequestId(data.optString(REQUESTID));
		return obj;
	}

	protected static MatchResponse getMatchResponseForReceive(JSONObject data) {
		MatchResponse obj = new MatchResponse(data.optString(MSG),
				data.optString(RECEIVERID));
		obj.rawJSON = data;
		obj.setUserMsg(data.optString(USERMSG));
		obj.setRequestId(data.optString(REQUESTID));
		return obj;
	}

	@Override
	public String toString() {
		return "id: " + userId;
	}
}
