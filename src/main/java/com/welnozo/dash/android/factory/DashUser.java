/*
 * Serializable holder for two strings, an encrypted user PIN and an encrypted security token; it
 * stores them exactly as given and performs no encryption itself.
 */
package com.welnozo.dash.android.factory;

import java.io.Serializable;

public class DashUser implements Serializable {

    private static final long serialVersionUID = 1L;
    private String encryptedUserPin;

    public String getEncryptedUserPin() {
        return encryptedUserPin;
    }

    public void setEncryptedUserPin(String encryptedUserPin) {
        this.encryptedUserPin = encryptedUserPin;
    }

    public String getEncryptedSecurityToken() {
        return encryptedSecurityToken;
    }

    public void setEncryptedSecurityToken(String encryptedSecurityToken) {
        this.encryptedSecurityToken = encryptedSecurityToken;
    }

    private String encryptedSecurityToken;
}
