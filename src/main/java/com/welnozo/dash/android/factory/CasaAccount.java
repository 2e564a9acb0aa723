/*
 * Serializable value object for one account: number, product codes and category, currency, status,
 * and current and available balances plus local variants, all held as strings. Setters and getters
 * copy references with no checks, and toString yields just the account number.
 */
package com.welnozo.dash.android.factory;

import java.io.Serializable;

public class CasaAccount implements Serializable {

    /**
     * Explicit serialization version; keeping it at 1 lets earlier serialized copies load as long
     * as field changes stay compatible under Java serialization rules.
     */
    private static final long serialVersionUID = 1L;

    private String accountNumber;
    private String subProductCode;
    private String productCategory;
    private String currencyCode;
    /**
     * Balances are text, not numbers: no parsing, rounding or validation happens here, so null or
     * non-numeric values are stored and returned unchanged.
     */
    private String currentBalance;
    private String accountStatus;
    private String availableBalance;
    private String productCode;
    private String localAvailableBalance;
    private String localCurrentBalance;


    /**
     * Static accessor for the constant above; the value does not vary per instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }


    /**
     * Returns the account number alone, so string concatenation or any toString-based display
     * shows just that number, or null if it was never set.
     */
    @Override
    public String toString() {
        return accountNumber;
    }


    public String getAccountNumber() {
        return accountNumber;
    }


    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }


    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }


    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }


    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }


    public void setCurrentBalance(String currentBalance) {
        this.currentBalance = currentBalance;
    }


    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }


    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }


    public void setSubProductCode(String subProductCode) {
        this.subProductCode = subProductCode;
    }


    public void setLocalAvailableBalance(String localAvailableBalance) {
        this.localAvailableBalance = localAvailableBalance;
    }


    public void setLocalCurrentBalance(String localCurrentBalance) {
        this.localCurrentBalance = localCurrentBalance;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public java.lang.String getCurrentBalance() {
        return currentBalance;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSubProductCode() {
        return subProductCode;
    }

    public String getLocalAvailableBalance() {
        return localAvailableBalance;
    }

    public String getLocalCurrentBalance() {
        return localCurrentBalance;
    }
}
