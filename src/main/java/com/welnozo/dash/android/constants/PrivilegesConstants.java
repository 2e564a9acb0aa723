/*
 * String names of user privileges; UserPermissions checks a received privilege list for some of
 * these exact values to set its feature flags.
 */
package com.welnozo.dash.android.constants;

public class PrivilegesConstants {

    /**
     * Matching uses List.contains, so each value must equal the received entry exactly, case
     * included.
     */
    public static final String PRIVILEGES_P2P = "P2P";
    /**
     * This one value drives two flags in UserPermissions: P2M and last transaction.
     */
    public static final String PRIVILEGES_P2M = "P2M";
    public static final String PRIVILEGES_AUTOCASHIN = "Autosweep_CashIn";
    /**
     * Feeds the top-up flag in UserPermissions.
     */
    public static final String PRIVILEGES_ONDEMAND_CASHIN = "OnDemand_CashIn";
    public static final String PRIVILEGES_CHECKBALANCE = "CheckBalance_MW2";
    public static final String PRIVILEGES_AUTOCASHOUT = "Autosweep_CashOut";
    public static final String PRIVILEGES_TRANSACTION_HISTORY = "PersonalFinanceManager_DisplayTransactionHistory";
    public static final String PRIVILEGES_SINGTELBILL = "mCashSingtelBill";
    public static final String PRIVILEGES_MANUAL_PAYMENT = "Select_Recipient_ManualEntry";
    /**
     * The value differs from the constant name; UserPermissions maps it to the change-PIN flag.
     */
    public static final String PRIVILEGES_CHANGEPIN = "ChangePassword";
    /**
     * Mapped to the refund flag in UserPermissions.
     */
    public static final String PRIVILEGES_REFUND = "Cashout2CASA";
    public static final String PRIVILEGES_GENERATE_QRCODE = "Payment_Sender_QRCode";
    public static final String PRIVILEGES_SCAN_QRCODE = "Payment_Recipient_QRCode";

    public static final String PRIVILEGES_GETACCOUNTINFO = "GetMyAccountInfo";
    public static final String PRIVILEGES_CHANGE_WALLET_LIMIT = "CheckMyWalletLimit";

    public static final String PRIVILEGES_STA_MERCHANT = "STA_Merchant";
    public static final String PRIVILEGES_STA_SUBSCRIBER = "STA_Subscriber";
    public static final String PRIVILEGES_ACCESS_CONTACTS = "Select_Recipient_Phonebook";


    public static final String PRIVILEGES_STA_MERCHANT_TAXI = "STA_Merchant_Taxi";
    public static final String PRIVILEGES_STA_MERCHANT_TAXI_SMRT = "STA_Taxi_SMRT";
    public static final String PRIVILEGES_STA_MERCHANT_TAXI_PRIME = "STA_Taxi_Prime";
    public static final String PRIVILEGES_STA_MERCHANT_TAXI_COMFORT = "STA_Taxi_Comfort";
    /**
     * Mapped to the group-buy deals flag in UserPermissions.
     */
    public static final String PRIVILEGES_DEALS = "ProgressiveGroupBuy_HeatMap";
    public static final String PRIVILEGES_SIGNATURE_INTERACTION = "Payment_Sender_SignatureInteraction";
}
