/*
 * Value returned by the reservation methods of IOptimusCloudManager: the build number the sessions
 * are held under and how many were reserved.
 */
package com.pelsarel.optimuscloud.entities;

public class SessionInfo {

    private String buildNo;
    private int sessionsReserved;

    @Override
    public String toString() {
        return "{" +
                "buildNo='" + buildNo + '\'' +
                ", sessionsReserved=" + sessionsReserved +
                '}';
    }

    public String getBuildNo() {
        return buildNo;
    }

    public int getSessionsReserved() {
        return sessionsReserved;
    }

    public void setBuildNo(String buildNo) {
        this.buildNo = buildNo;
    }

    public void setSessionsReserved(int sessionsReserved) {
        this.sessionsReserved = sessionsReserved;
    }
}
