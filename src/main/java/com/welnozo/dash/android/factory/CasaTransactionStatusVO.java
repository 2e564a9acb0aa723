/*
 * Mutable serializable holder for a transaction's outcome: an id, an integer status, and an
 * acknowledgement error code and message.
 */
package com.welnozo.dash.android.factory;

import java.io.Serializable;

public class CasaTransactionStatusVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String transactionId;

    private String ackErrorCode;

    public String getTransactionId() {
        return transactionId;
    }


    public String getAckErrorCode() {
        return ackErrorCode;
    }


    public void setAckErrorCode(String ackErrorCode) {
        this.ackErrorCode = ackErrorCode;
    }


    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Primitive int, so it reads 0 until set; the class attaches no meaning to any status value.
     */
    private int transactionStatus;

    public int getTransactionStatus() {
        return transactionStatus;
    }


    public void setTransactionStatus(int transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    /**
     * Like the other string fields, the message stays null until set.
     */
    private String ackErrorMessage;

    public String getAckErrorMessage() {
        return ackErrorMessage;
    }


    public void setAckErrorMessage(String ackErrorMessage) {
        this.ackErrorMessage = ackErrorMessage;
    }
}
