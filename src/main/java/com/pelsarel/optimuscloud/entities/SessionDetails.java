/*
 * Describes one remote session as read from JSON: its capabilities map, its URL, its SessionState
 * and whether it is reserved. Unknown JSON properties are ignored instead of failing
 * deserialization.
 */
package com.pelsarel.optimuscloud.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionDetails {

    private Map<String, String> desiredCapabilities;
    private String sessionUrl;
    /**
     * Jackson maps this from the enum constant name, so a value other than ENGAGED, AVAILABLE,
     * REMOVED or TERMINATED fails deserialization.
     */
    private SessionState sessionState;
    private boolean isReserved;


    @Override
    public String toString() {
        return "{" +
                "desiredCapabilities=" + desiredCapabilities +
                ", sessionUrl='" + sessionUrl + '\'' +
                ", sessionState=" + sessionState +
                ", isReserved=" + isReserved +
                '}';
    }

    public Map<String, String> getDesiredCapabilities() {
        return desiredCapabilities;
    }

    public String getSessionUrl() {
        return sessionUrl;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    /**
     * Jackson names this property from the accessor pair isReserved/setReserved, so the JSON key
     * is reserved, not isReserved. It is false when the key is absent.
     */
    public boolean isReserved() {
        return isReserved;
    }

    public void setDesiredCapabilities(Map<String, String> desiredCapabilities) {
        this.desiredCapabilities = desiredCapabilities;
    }

    public void setSessionUrl(String sessionUrl) {
        this.sessionUrl = sessionUrl;
    }

    public void setSessionState(SessionState sessionState) {
        this.sessionState = sessionState;
    }

    public void setReserved(boolean isReserved) {
        this.isReserved = isReserved;
    }

}
