/*
 * Immutable serializable record of a login reply: security code, session id, last login date,
 * customer name, two-factor type and two token parameters.
 */
package com.welnozo.dash.android.factory;

import java.io.Serializable;

public class CasaLoginResponseData implements Serializable {

    private static final long serialVersionUID = 1L;
    public final String securityCode;

    public final String sessionId;
    public final String lastLoginDate;

    public final String customerName1;
    public final String twoFAType;

    public final String masTokenParam1;
    public final String masTokenParam2;

    public CasaLoginResponseData(String securityCode, String sessionId, String lastLoginDate, String customerName1, String twoFAType, String masTokenParam1, String masTokenParam2) {
        this.securityCode = securityCode;
        this.sessionId = sessionId;
        this.lastLoginDate = lastLoginDate;
        this.customerName1 = customerName1;
        this.twoFAType = twoFAType;
        // Only the two token parameters are normalized: null becomes an empty string, while every
        // other field keeps null as passed.
        this.masTokenParam1 = masTokenParam1 == null ? "" : masTokenParam1;
        this.masTokenParam2 = masTokenParam2 == null ? "" : masTokenParam2;
    }

}
