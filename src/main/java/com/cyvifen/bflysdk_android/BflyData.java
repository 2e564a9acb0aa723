package com.cyvifen.bflysdk_android;

/**
 * Class used to provide parameters for BflySDK Web calls
 */
public class BflyData {
	private String amount;
	private String msg;
	private String matchid;
	private String receiverId;
	private String transferId;
	public String requestId;
	/**
	 * Constructor
	 */
	public BflyData(){
	}

	/**
	 * Constructor
	 *
	 * @param amount
	 * @param msg
	 */
	public BflyData(String amount, String msg) {
		this(amount, msg, null);
	}

	/**
	 * Constructor
	 *
	 * @param amount
	 * @param msg
	 * @param matchid
	 */
	public BflyData(String amount, String msg, String matchid) {
		super();
		this.amount = amount;
		this.msg = msg;
		this.matchid = matchid;
	}

	/**
	 * Constructor.
	 * @param receiverId - ID associated with current receiver device
	 */
	public BflyData(String receiverId){
		this.receiverId = receiverId;
	}

	/**
	 * Get amount
	 * @return String
	 */
	public String getAmount() {
		return amount;
	}

	/**
	 * Sets the amount
	 * @param amount
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * Get the message
	 * @return String
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * Sets the message
	 * @param msg
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Get the match id in the current transfer
	 * @return String
	 */
	public String getMatchid() {
		return matchid;
	}

	/**
	 * Sets the match id associated with the current transfer
	 * @param matchid
	 */
	public void setMatchid(String matchid) {
		this.matchid = matchid;
	}

	/**
	 * Get the ID associated with current receiver device
	 * @return String
	 */
	public String getReceiverId() {
		return receiverId;
	}

	/**
	 * Sets the ID associated with current receiver device
	 * @param receiverId
	 */
	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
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
}
