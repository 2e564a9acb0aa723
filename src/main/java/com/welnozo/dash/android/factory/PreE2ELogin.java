/*
 * Immutable serializable record of four strings, a modulus, exponent, nonce and session id, kept
 * exactly as passed to the constructor, nulls included.
 */
package com.welnozo.dash.android.factory;

import java.io.Serializable;

public class PreE2ELogin implements Serializable {

    private static final long serialVersionUID = 1L;
    public final String modulus;
    public final String exponent;
    public final String nonce;
    public final String sessionId;


    public PreE2ELogin(String modulus, String exponent, String nonce, String sessionId) {
        this.modulus = modulus;
        this.exponent = exponent;
        this.nonce = nonce;
        this.sessionId = sessionId;
    }

}
