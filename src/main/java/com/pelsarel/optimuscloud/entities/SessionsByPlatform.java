/*
 * Per-platform line of a reservation: how many sessions were asked for and how many were
 * allocated, read from JSON with unknown keys ignored. Both counts are 0 when absent.
 */
package com.pelsarel.optimuscloud.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionsByPlatform {
    private String platformName;
    private int sessionsRequired;
    private int sessionsAllocated;

    @Override
    public String toString() {
        return "{" +
                "platformName='" + platformName + '\'' +
                ", sessionsRequired=" + sessionsRequired +
                ", sessionsAllocated=" + sessionsAllocated +
                '}';
    }

    public String getPlatformName() {
        return platformName;
    }

    public int getSessionsRequired() {
        return sessionsRequired;
    }

    public int getSessionsAllocated() {
        return sessionsAllocated;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setSessionsRequired(int sessionsRequired) {
        this.sessionsRequired = sessionsRequired;
    }

    public void setSessionsAllocated(int sessionsAllocated) {
        this.sessionsAllocated = sessionsAllocated;
    }
}
