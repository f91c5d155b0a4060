/*
 * Holds six capability values as plain strings: platform, device name and type, platform version,
 * udid and build number. The class has getters, setters and a readable toString. It checks or
 * requires none of them, and each field starts as null.
 */
package com.pelsarel.optimuscloud.entities;

public class MandatoryCaps {

    private String platformName;
    private String deviceName;
    private String deviceType;
    private String platformVersion;
    private String udid;
    private String buildNo;

    @Override
    public String toString() {
        return "{" +
                "platformName='" + platformName + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", platformVersion='" + platformVersion + '\'' +
                ", udid='" + udid + '\'' +
                ", buildNo='" + buildNo + '\'' +
                '}';
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public String getUdid() {
        return udid;
    }

    public String getBuildNo() {
        return buildNo;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setBuildNo(String buildNo) {
        this.buildNo = buildNo;
    }
}
