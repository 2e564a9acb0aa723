package com.welnozo.dash.android.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser extends DefaultHandler { 

    // ===========================================================
    // Fields
    // ===========================================================

    StringBuilder builder;

    UpgradeXmlValuesModel upgradeValues = null;

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public void startDocument() throws SAXException {

    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {

        builder=new StringBuilder();
        if (localName.equals("Settings")) {

            upgradeValues = new UpgradeXmlValuesModel();
        }
    }

    /** Gets be called on closing tags like:
     * </tag> */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals("ShowLauncherPage")) {
            upgradeValues.setShowLauncherPage((Boolean.valueOf(builder.toString())));

        }else if (localName.equalsIgnoreCase("Message")){
            upgradeValues.setLauncherMessage(builder.toString());

        }else if(localName.equalsIgnoreCase("ShowUpgrade")){
            upgradeValues.setUpgradeType(builder.toString());
        }
        //Fetching value of StoreLocation tag
        else if(localName.equalsIgnoreCase("StoreLocation")){
            upgradeValues.setStoreUrl(builder.toString());
        }
        //Fetching value of Upgrade Header Normal tag
        else if(localName.equalsIgnoreCase("UpgradeHeaderNormal")){
            upgradeValues.setUpgradeHeaderNormal(builder.toString());
        }
        //Fetching value of Upgrade Header Forced tag
        else if(localName.equalsIgnoreCase("UpgradeHeaderForced")){
            upgradeValues.setUpgradeHeaderForced(builder.toString());
        }
        //Fetching value of Upgrade Message Normal tag
        else if(localName.equalsIgnoreCase("UpgradeMessageNormal")){
            upgradeValues.setUpgradeMessageNormal(builder.toString());
        }
        //Fetching value of Upgrade Message Forced tag
        else if(localName.equalsIgnoreCase("UpgradeMessageForced")){
            upgradeValues.setUpgradeMessageForced(builder.toString());
        }
        //Fetching value of Upgrade Button Text tag
        else if(localName.equalsIgnoreCase("UpgradeButton")){
            upgradeValues.setUpgradeButtonText(builder.toString());
        }
        //Fetching value of Version tag
        else if(localName.equalsIgnoreCase("Version")){

            upgradeValues.setVersion(builder.toString());
        }
        //Fetching value of Maintenance tag
        else if(localName.equalsIgnoreCase("ShowMaintenance")){
            upgradeValues.setShowMaintenance(Boolean.valueOf(builder.toString()));
        }
        //Fetching value of Maintenance Header tag
        else if(localName.equalsIgnoreCase("MaintenanceHeader")){
            upgradeValues.setMaintenanceHeader(builder.toString());
        }
        //Fetching value of Maintenance Message tag
        else if(localName.equalsIgnoreCase("MaintenanceMessage")){
            upgradeValues.setMaintenanceMessage(builder.toString());
        }


    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        String tempString=new String (ch,start,length);
        builder.append(tempString);
    }

}
