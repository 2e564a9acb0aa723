package com.welnozo.dash.android.utils;

/**
 * Maintains the values received/compared from the xml file.
 */

public class UpgradeXmlValuesModel {

	private String upgradeType ="";

	private String version = "";

	private String launcherMessage = "";

	private String storeUrl = "";

	private String upgradeHeaderNormal = "";

	private String upgradeHeaderForced = "";

	private String upgradeMessageNormal = "";

	private String upgradeMessageForced = "";

	private String upgradeButtonText = "";

	private String maintenanceHeader = "";

	private String maintenanceMessage = "";

	private boolean showLauncherPage;

	private boolean shouldShowMaintenance;
	

	/**
	 * @param showLauncherPage the showLauncherPage to set
	 */
	public void setShowLauncherPage(boolean showLauncherPage) {
		this.showLauncherPage = showLauncherPage;
	}

	/**
	 * @param shouldShowMaintenance the shouldShowMaintenance to set
	 */
	public void setShowMaintenance(boolean shouldShowMaintenance) {
		this.shouldShowMaintenance = shouldShowMaintenance;
	}

	/**
	 * @param upgradeType the upgradeType to set
	 */
	public void setUpgradeType(String upgradeType) {
		this.upgradeType = upgradeType;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @param launcherMessage the launcherMessage to set
	 */
	public void setLauncherMessage(String launcherMessage) {
		this.launcherMessage = launcherMessage;
	}

	/**
	 * @param storeUrl the storeUrl to set
	 */
	public void setStoreUrl(String storeUrl) {
		this.storeUrl = storeUrl;
	}

	/**
	 * @param upgradeHeaderNormal the upgradeHeaderNormal to set
	 */
	public void setUpgradeHeaderNormal(String upgradeHeaderNormal) {
		this.upgradeHeaderNormal = upgradeHeaderNormal;
	}

	/**
	 * @param upgradeHeaderForced the upgradeHeaderForced to set
	 */
	public void setUpgradeHeaderForced(String upgradeHeaderForced) {
		this.upgradeHeaderForced = upgradeHeaderForced;
	}

	/**
	 * @param upgradeMessageNormal the upgradeMessageNormal to set
	 */
	public void setUpgradeMessageNormal(String upgradeMessageNormal) {
		this.upgradeMessageNormal = upgradeMessageNormal;
	}

	/**
	 * @param upgradeMessageForced the upgradeMessageForced to set
	 */
	public void setUpgradeMessageForced(String upgradeMessageForced) {
		this.upgradeMessageForced = upgradeMessageForced;
	}

	/**
	 * @param upgradeButtonText the upgradeButtonText to set
	 */
	public void setUpgradeButtonText(String upgradeButtonText) {
		this.upgradeButtonText = upgradeButtonText;
	}

	/**
	 * @param maintenanceHeader the maintenanceHeader to set
	 */
	public void setMaintenanceHeader(String maintenanceHeader) {
		this.maintenanceHeader = maintenanceHeader;
	}

	/**
	 * @param maintenanceMessage the maintenanceMessage to set
	 */
	public void setMaintenanceMessage(String maintenanceMessage) {
		this.maintenanceMessage = maintenanceMessage;
	}

	/**
	 * @return the showLauncherPage
	 */
	public boolean getShowLauncherPage() {
		return showLauncherPage;
	}

	/**
	 * @return the shouldShowMaintenance
	 */
	public boolean getShowMaintenance() {
		return shouldShowMaintenance;
	}

	/**
	 * @return the upgradeType
	 */
	public String getUpgradeType() {
		return upgradeType;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @return the launcherMessage
	 */
	public String getLauncerMessage() {
		return launcherMessage;
	}

	/**
	 * @return the storeUrl
	 */
	public String getStoreUrl() {
		return storeUrl;
	}

	/**
	 * @return the upgradeHeaderNormal
	 */
	public String getUpgradeHeaderNormal() {
		return upgradeHeaderNormal;
	}

	/**
	 * @return the upgradeHeaderForced
	 */
	public String getUpgradeHeaderForced() {
		return upgradeHeaderForced;
	}

	/**
	 * @return the upgradeMessageNormal
	 */
	public String getUpgraderMessageNormal() {
		return upgradeMessageNormal;
	}

	/**
	 * @return the upgradeMessageForced
	 */
	public String getUpgraderMessageForced() {
		return upgradeMessageForced;
	}

	/**
	 * @return the upgradeButtonText
	 */
	public String getUpgradeButtonText() {
		return upgradeButtonText;
	}

	/**
	 * @return the maintenanceMessage
	 */
	public String getMaintenanceMessage() {
		return maintenanceMessage;
	}

	/**
	 * @return the maintenanceHeader
	 */
	public String getMaintenanceHeader() {
		return maintenanceHeader;
	}
}
