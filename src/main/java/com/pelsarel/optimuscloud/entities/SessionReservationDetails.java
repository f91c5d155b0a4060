/*
 * JSON-mapped summary of a reservation for one build. It holds SessionsByPlatform entries per
 * platform, plus a total, a maxTimeout and a routingKey. Unknown properties are skipped.
 */
package com.pelsarel.optimuscloud.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionReservationDetails {

    private String buildNo;
    /**
     * Stays null when the JSON has no sessionDetails key, so code that iterates it must handle
     * null.
     */
    private List<SessionsByPlatform> sessionDetails;
    private int maxTimeout;
    /**
     * Nothing here ties this total to the entries in sessionDetails; both are kept exactly as
     * received.
     */
    private int totalSessions;
    private String routingKey;

    public String getBuildNo() {
        return buildNo;
    }

    public List<SessionsByPlatform> getSessionDetails() {
        return sessionDetails;
    }

    public int getMaxTimeout() {
        return maxTimeout;
    }

    public int getTotalSessions() {
        return totalSessions;
    }

    public String getRoutingKey() {
        return routingKey;
    }

    public void setBuildNo(String buildNo) {
        this.buildNo = buildNo;
    }

    public void setSessionDetails(List<SessionsByPlatform> sessionDetails) {
        this.sessionDetails = sessionDetails;
    }

    public void setMaxTimeout(int maxTimeout) {
        this.maxTimeout = maxTimeout;
    }

    public void setTotalSessions(int totalSessions) {
        this.totalSessions = totalSessions;
    }

    public void setRoutingKey(String routingKey) {
        this.routingKey = routingKey;
    }
}
