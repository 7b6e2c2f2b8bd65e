package com.privenex.selfcamerashot;

public class FlavorConstants {
    // A placeholder: no StartApp account is known here.
    public static final String ADS_STARTAPP_APP_ID = "000000000";
}
