/*
 * Plain holder that pairs a build number with the number of sessions allocated to it; the count is
 * 0 until set.
 */
package com.pelsarel.optimuscloud.entities;

public class BuildInfo {

    private String buildNo;
    private int sessionsAllocated;

    public String getBuildNo() {
        return buildNo;
    }

    public int getSessionsAllocated() {
        return sessionsAllocated;
    }

    public void setBuildNo(String buildNo) {
        this.buildNo = buildNo;
    }

    public void setSessionsAllocated(int sessionsAllocated) {
        this.sessionsAllocated = sessionsAllocated;
    }
}
