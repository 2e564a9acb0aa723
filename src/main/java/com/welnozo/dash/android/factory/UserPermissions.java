/*
 * Turns a list of privilege strings into boolean feature flags. getPermissionsInstance builds an
 * object whose constructor runs populatePermissionInstance; a null list leaves every flag at its
 * initial true, while a non-null list sets every flag to whether the list contains its matching
 * constant, so an empty list turns them all off. Setters can override any flag afterwards, and
 * StartrekApplication stores one instance, falling back to a null-list instance when none is
 * stored.
 */
package com.welnozo.dash.android.factory;

import com.welnozo.dash.android.constants.PrivilegesConstants;

import java.util.ArrayList;

public class UserPermissions {
	
	/**
	 * Every flag starts true, so a null privilege list leaves all features enabled.
	 */
	private boolean isP2pEnabled = true;
	private boolean isP2mEnabled = true;
	private boolean isGenerateQrCodeEnabled = true;
	private boolean isScanQrCodeEnabled = true;
	private boolean isAutoSweepCashInEnabled = true;
	private boolean isCheckBalanceEnabled = true;
	private boolean isAutoSweepCashOutEnabled = true;
	private boolean isTransactionHistoryEnabled = true;
    private boolean isCashInFromSingtelBillEnabled = true;
    private boolean isLastTransactionEnabled = true;
	private boolean isManualPaymentEnabled = true;
	private boolean isChangePinEnabled = true;
	private boolean isRefundEnabled = true;
    private boolean isGroupBuyDealsEnabled = true;

	private boolean isTopupEnabled = true;

	/**
	 * When non-null, getPermissionsInstance returns this object and ignores the list it is given.
	 */
	private static UserPermissions permissions = null;
	
	/**
	 * Private, so objects come only from getPermissionsInstance.
	 */
	private UserPermissions(ArrayList<String> privList) {
		populatePermissionInstance(privList);
	}

	/**
	 * Returns the static instance if one is held, otherwise a new object populated from
	 * privilegesList. Example: ["P2P", "CheckBalance_MW2"] yields isP2pEnabled and
	 * isCheckBalanceEnabled true and every other flag false.
	 */
	public static UserPermissions getPermissionsInstance(ArrayList<String> privilegesList) {
		return
				(permissions != null)? permissions : new UserPermissions(privilegesList);
	}

	/**
	 * Each flag becomes whether the list contains one constant, compared exactly and
	 * case-sensitively; duplicates change nothing and unknown strings are ignored. A null list
	 * skips the block and keeps the defaults, while an empty list turns every flag off.
	 */
	private void populatePermissionInstance(ArrayList<String> privilegesList) {
		if (privilegesList != null) {
			// P2P and P2M are checked separately; holding one grants nothing for the other.
			isP2pEnabled = (privilegesList.contains(PrivilegesConstants.PRIVILEGES_P2P));
			isP2mEnabled = (privilegesList.contains(PrivilegesConstants.PRIVILEGES_P2M));
			isGenerateQrCodeEnabled = (privilegesList.contains(PrivilegesConstants.PRIVILEGES_GENERATE_QRCODE));

			isScanQrCodeEnabled = (privilegesList.contains(PrivilegesConstants.PRIVILEGES_SCAN_QRCODE));

			isAutoSweepCashInEnabled = (privilegesList.contains(PrivilegesConstants.PRIVILEGES_AUTOCASHIN));
			isCheckBalanceEnabled = (privilegesList.contains(PrivilegesConstants.PRIVILEGES_CHECKBALANCE));
			isAutoSweepCashOutEnabled = (privilegesList.contains(PrivilegesConstants.PRIVILEGES_AUTOCASHOUT));
			isTransactionHistoryEnabled = (privilegesList.contains(PrivilegesConstants.PRIVILEGES_TRANSACTION_HISTORY));

            isGroupBuyDealsEnabled = (privilegesList.contains(PrivilegesConstants.PRIVILEGES_DEALS));
            isCashInFromSingtelBillEnabled = (privilegesList.contains(PrivilegesConstants.PRIVILEGES_SINGTELBILL));
			// Last transaction follows the P2M privilege, so right after population it always
			// equals isP2mEnabled; setLastTransaction can change it on its own.
			isLastTransactionEnabled = (privilegesList.contains(PrivilegesConstants.PRIVILEGES_P2M));
			// Change PIN follows the ChangePassword value, and refund below follows Cashout2CASA.
			isChangePinEnabled = (privilegesList.contains(PrivilegesConstants.PRIVILEGES_CHANGEPIN));
			isRefundEnabled = (privilegesList.contains(PrivilegesConstants.PRIVILEGES_REFUND));
			isManualPaymentEnabled = (privilegesList.contains(PrivilegesConstants.PRIVILEGES_MANUAL_PAYMENT));

			// Top-up follows the on-demand cash-in privilege.
			isTopupEnabled = (privilegesList.contains(PrivilegesConstants.PRIVILEGES_ONDEMAND_CASHIN));
		}
	}
	
	public boolean isTopupEnabled() {
		return isTopupEnabled;
	}

	public void setTopupEnabled(boolean isTopupEnabled) {
		this.isTopupEnabled = isTopupEnabled;
	}

	public boolean isP2pEnabled() {
		return isP2pEnabled;
	}

	/**
	 * Setter names drop the Enabled suffix the getters use, except for the top-up and QR-code
	 * pairs.
	 */
	public void setP2p(boolean isP2pEnabled) {
		this.isP2pEnabled = isP2pEnabled;
	}

	public boolean isP2mEnabled() {
		return isP2mEnabled;
	}

	public void setP2m(boolean isP2mEnabled) {
		this.isP2mEnabled = isP2mEnabled;
	}

	public boolean isAutoSweepCashInEnabled() {
		return isAutoSweepCashInEnabled;
	}

	public void setAutoSweepCashIn(boolean isAutoSweepCashInEnabled) {
		this.isAutoSweepCashInEnabled = isAutoSweepCashInEnabled;
	}

	public boolean isCheckBalanceEnabled() {
		return isCheckBalanceEnabled;
	}

	public void setCheckBalance(boolean isCheckBalanceEnabled) {
		this.isCheckBalanceEnabled = isCheckBalanceEnabled;
	}

	public boolean isAutoSweepCashOutEnabled() {
		return isAutoSweepCashOutEnabled;
	}

	public void setAutoSweepCashOut(boolean isAutoSweepCashOutEnabled) {
		this.isAutoSweepCashOutEnabled = isAutoSweepCashOutEnabled;
	}

	public boolean isTransactionHistoryEnabled() {
		return isTransactionHistoryEnabled;
	}

	public void setTransactionHistory(boolean isTransactionHistoryEnabled) {
		this.isTransactionHistoryEnabled = isTransactionHistoryEnabled;
	}

	public boolean isCashInFromSingtelBillEnabled() {
		return isCashInFromSingtelBillEnabled;
	}

	public void setCashInFromSingtelBill(boolean isCashInFromSingtelBillEnabled) {
		this.isCashInFromSingtelBillEnabled = isCashInFromSingtelBillEnabled;
	}

	public boolean isLastTransactionEnabled() {
		return isLastTransactionEnabled;
	}

	public void setLastTransaction(boolean isLastTransactionEnabled) {
		this.isLastTransactionEnabled = isLastTransactionEnabled;
	}

	public boolean isManualPaymentEnabled() {
		return isManualPaymentEnabled;
	}

	public void setManualPayment(boolean isManualPaymentEnabled) {
		this.isManualPaymentEnabled = isManualPaymentEnabled;
	}

	public boolean isChangePinEnabled() {
		return isChangePinEnabled;
	}

	public void setChangePin(boolean isChangePinEnabled) {
		this.isChangePinEnabled = isChangePinEnabled;
	}

	public boolean isRefundEnabled() {
		return isRefundEnabled;
	}

	public void setRefund(boolean isRefundEnabled) {
		this.isRefundEnabled = isRefundEnabled;
	}

	public boolean isGroupBuyDealsEnabled() { return isGroupBuyDealsEnabled; }

	public void setGroupBuyDeals(boolean isGroupBuyDealsEnabled) { this.isGroupBuyDealsEnabled = isGroupBuyDealsEnabled; }

    public boolean isGenerateQrCodeEnabled() {
		return isGenerateQrCodeEnabled;
	}

	public void setGenerateQrCodeEnabled(boolean isGenerateQrCodeEnabled) {
		this.isGenerateQrCodeEnabled = isGenerateQrCodeEnabled;
	}

	public boolean isScanQrCodeEnabled() {
		return isScanQrCodeEnabled;
	}

	public void setScanQrCodeEnabled(boolean isScanQrCodeEnabled) {
		this.isScanQrCodeEnabled = isScanQrCodeEnabled;
	}

}
