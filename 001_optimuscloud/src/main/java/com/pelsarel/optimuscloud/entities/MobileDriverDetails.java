package com.pelsarel.optimuscloud.entities;

import io.appium.java_client.MobileDriver;

/**
 * Pairs a driver with the session URL it came from. Release and terminate are keyed by that URL.
 */
public class MobileDriverDetails {

    private MobileDriver mobileDriver;
    private String sessionUrl;

    public MobileDriver getMobileDriver() {
        return mobileDriver;
    }

    public String getSessionUrl() {
        return sessionUrl;
    }

    public void setMobileDriver(MobileDriver mobileDriver) {
        this.mobileDriver = mobileDriver;
    }

    public void setSessionUrl(String sessionUrl) {
        this.sessionUrl = sessionUrl;
    }
}
