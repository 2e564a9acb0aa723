/*
 * Application subclass carrying process-wide state: background and session flags, the logged-in
 * user name, an encrypted PIN, a home-page refresh flag and the user's permissions. Android
 * creates one Application object per process, so every component that reaches it sees the same
 * values, which are held in memory only.
 */
package com.welnozo.dash.android.factory;

import android.app.Application;

public class StartrekApplication extends Application {


    private boolean isApplicationInBackground;
    private boolean isAppSessionActive;

    private String loggedInUser;
    private String encryptedPin;
    private UserPermissions userPrivileges;
    private boolean doRefreshInHomePage;



    public boolean isDoRefreshInHomePage() {
		return doRefreshInHomePage;
	}

	public void setDoRefreshInHomePage(boolean doRefreshInHomePage) {
		this.doRefreshInHomePage = doRefreshInHomePage;
	}
	
	public void setUserPrivileges(UserPermissions new_permissions) {
    	this.userPrivileges = new_permissions;
    }

	public String getLoggedInUser() {
		return loggedInUser;
	}
	
	public void setLoggedInUser(String loggedInUser) {
		this.loggedInUser = loggedInUser;
	}
    
	
	public String getEncryptedPin() {
		return encryptedPin;
	}
	
	public void setEncryptedPin(String encryptedPin) {
		this.encryptedPin = encryptedPin;
	}

    public boolean isApplicationInBackground() {
        return isApplicationInBackground;
    }

    public void setApplicationInBackground(boolean isApplicationInBackground) {
        this.isApplicationInBackground = isApplicationInBackground;
    }

    public boolean isAppSessionActive() {
        return isAppSessionActive;
    }

    public void setAppSessionActive(boolean isAppSessionActive) {
        this.isAppSessionActive = isAppSessionActive;
    }

    // A session counts as valid when a logged-in user name is set.
    public boolean isAValidUserSession() {
    	// Only null fails: an empty name still counts, and isAppSessionActive is not consulted.
    	return (this.loggedInUser != null);
    }
    
	public UserPermissions getUserPrivileges() {
		// Never returns null: with no stored permissions it returns getPermissionsInstance(null),
		// whose flags all keep their default true, and it does not store that result.
		return userPrivileges == null ? UserPermissions.getPermissionsInstance(null) : userPrivileges;
	}
    
}
