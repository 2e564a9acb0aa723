package com.welnozo.dash.android.factory;

public class DashVO {

    private static DashVO instance;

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

}
