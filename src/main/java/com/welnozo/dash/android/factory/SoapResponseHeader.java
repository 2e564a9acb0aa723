/*
 * Immutable serializable response header: timestamp, integer status, nonce, error code, error
 * message and version, each stored as passed.
 */
package com.welnozo.dash.android.factory;

import java.io.Serializable;

public class SoapResponseHeader implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String currentTimestamp;

    /**
     * Primitive int, so unlike the string fields it can never be null.
     */
    public final int status;

    public final String nonce;

    public final String errorCode;

    public final String errorMessage;

    public final String version;


    public SoapResponseHeader(String currentTimestamp, int status, String nonce,

    String errorCode, String errorMessage, String version) {
        this.currentTimestamp = currentTimestamp;
        this.status = status;
        this.nonce = nonce;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.version = version;
    }

}
