/*
 * App-wide holder obtained through getInstance, built on the first call and reused afterwards. It
 * keeps a registration id, login and balance-details flags, a JSON account array, and two nested
 * objects for session/user ids and balances; those nested objects are created once with the holder
 * and handed out by reference, so callers update them in place.
 */
package com.welnozo.dash.android.factory;

import org.json.JSONArray;

public class DashVO {

    private static DashVO instance;

    /**
     * Starts as an empty string, so the getter returns "" rather than null before any set.
     */
    private String GCMRegId = "";


    public static DashVO getInstance() {
        if (instance == null)
            instance = new DashVO();

        return instance;
    }

    /**
     * @return the gCMRegId
     */
    public String getGCMRegId() {
        return GCMRegId;
    }


    /**
     * @param gCMRegId the gCMRegId to set
     */
    public void setGCMRegId(String gCMRegId) {
        GCMRegId = gCMRegId;
    }


    /**
     * Final references: the holder keeps these two objects for its whole life, and only their
     * fields change.
     */
    private final ServerDate serverDate = new ServerDate();
    private final BalVO balVO = new BalVO();
    private boolean balDetAvail;
    private boolean loggedIn;
    private JSONArray dashAccountsNumberKuang;

    public ServerDate getServerDateObject() {
        return serverDate;
    }

    public BalVO getBalVO() {
        return balVO;
    }

    public void setBalDetAvail(boolean balDetAvail) {
        this.balDetAvail = balDetAvail;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setDashAccountsNumberKuang(JSONArray accounts) {
        dashAccountsNumberKuang = accounts;
    }

    public static class ServerDate {
        private String sessionId;
        private String userId;

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    public static class BalVO {
        private double balance;
        private double lastBalance;

        public double getBalance() {
            return balance;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public void setLastBalance(double lastBalance) {
            this.lastBalance = lastBalance;
        }
    }
}
