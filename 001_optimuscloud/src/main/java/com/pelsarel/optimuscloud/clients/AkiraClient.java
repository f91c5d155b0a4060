package com.pelsarel.optimuscloud.clients;

import com.jayway.restassured.response.Response;
import com.pelsarel.optimuscloud.configuration.OptimusCloudConfiguration;
import com.pelsarel.optimuscloud.entities.MandatoryCaps;
import com.pelsarel.optimuscloud.entities.SessionDetails;
import com.pelsarel.optimuscloud.entities.SessionReservationDetails;
import com.pelsarel.optimuscloud.entities.SessionState;

import java.util.LinkedHashMap;

import static com.jayway.restassured.RestAssured.given;

/**
 * REST client for the configured host. Every endpoint is a path on that host, built once when the
 * class initialises.
 */
public class AkiraClient {

    /**
     * Read once at class load, so configuration changes later in the JVM are not seen.
     */
    private static final String HOST = OptimusCloudConfiguration.AKIRA_HOST;
    private static final String RESERVE_SESSION = HOST + "/reserveSession";
    private static final String UNRESERVE_SESSION = HOST + "/unReserveSession";
    private static final String SESSION_STATE = HOST + "/sessionState";
    private static final String SESSION_CURRENT_STATE = "/currentState";
    private static final String ENGAGE_SESSION = SESSION_STATE + "/engage";
    private static final String RELEASE_SESSION = SESSION_STATE + "/release";
    private static final String TERMINATE_SESSION = SESSION_STATE + "/terminate";
    private static final String SESSION_CAPABILITIES = HOST + "/sessionCapabilities";
    private static final String FIND_MATCHING_SESSION_HOST = HOST + "/findMatchingSession";
    private static final String WFSMBOX = HOST + "/wfsmbox";

    /**
     * The server's reply is mapped into the same type, so the allocated counts come from the
     * response, not the argument.
     */
    public SessionReservationDetails reserveSessions(SessionReservationDetails sessionReservationDetails) {
        Response post = given()
                .header("Content-Type", "Application/json")
                .body(sessionReservationDetails)
                .post(RESERVE_SESSION);
        return post.as(SessionReservationDetails.class);
    }

    /**
     * The reply is discarded, so the caller gets no signal of the outcome.
     */
    public void unReserveSession(String buildNo) {
        given()
                .header("Content-Type", "Application/json")
                .queryParam("buildNo", buildNo)
                .post(UNRESERVE_SESSION)
        ;
    }

    /**
     * Each MandatoryCaps field goes out as the query parameter of the same name. The raw reply is
     * printed before it is mapped.
     */
    public SessionDetails getSessionDetails(MandatoryCaps mandatoryCaps) {
        Response matchingSessionDetails = given()
                .header("Content-Type", "Application/json")
                .queryParam("platformName", mandatoryCaps.getPlatformName())
                .queryParam("deviceType", mandatoryCaps.getDeviceType())
                .queryParam("deviceName", mandatoryCaps.getDeviceName())
                .queryParam("platformVersion", mandatoryCaps.getPlatformVersion())
                .queryParam("udid", mandatoryCaps.getUdid())
                .queryParam("buildNo", mandatoryCaps.getBuildNo())
                .get(FIND_MATCHING_SESSION_HOST)
                ;
        System.out.println("FindMatchingSessionHost=" + FIND_MATCHING_SESSION_HOST);
        System.out.println("Matching session Details" + matchingSessionDetails.asString());
        return matchingSessionDetails.as(SessionDetails.class);
    }

    /**
     * The reply must name one of the SessionState constants to be mapped.
     */
    public SessionState getCurrentSessionState(String sessionUrl) {
        Response sessionStateResponse = given()
                .header("Content-Type", "Application/Json")
                .queryParam("sessionUrl", sessionUrl)
                .put(SESSION_CURRENT_STATE);
        return sessionStateResponse.as(SessionState.class);
    }

    /**
     * Engage, release and terminate share manageSession and differ only in the path under
     * /sessionState.
     */
    public void engageSession(String sessionUrl) {
        manageSession(sessionUrl, ENGAGE_SESSION);
    }

    public void releaseSession(String sessionUrl) {
        manageSession(sessionUrl, RELEASE_SESSION);
    }

    public void terminateSession(String sessionUrl) {
        manageSession(sessionUrl, TERMINATE_SESSION);
    }

    /**
     * PUTs the session URL to the given endpoint. The response is not examined.
     */
    private void manageSession(String sessionUrl, String endpoint) {
        Response sessionStateResponse = given()
                .header("Content-Type", "Application/Json")
                .queryParam("sessionUrl", sessionUrl)
                .put(endpoint);
    }

    /**
     * Mapped as a raw map, so the String-to-String typing is unchecked. A non-string value fails
     * only when it is read as a String.
     */
    public LinkedHashMap<String, String> getSessionCapabilities(String sessionUrl) {
        Response sessionCapabilitiesResponse = given()
                .header("Content-Type", "Application/Json")
                .queryParam("sessionUrl", sessionUrl)
                .get(SESSION_CAPABILITIES);
        LinkedHashMap<String, String> sessionCapabilitiesMap = sessionCapabilitiesResponse.as(LinkedHashMap.class);
        return sessionCapabilitiesMap;
    }

    /**
     * The reply body must be a JSON boolean for the mapping to succeed.
     */
    public boolean isWfsmbox(String buildNo, String platform) {
        Response wfsmboxResp = given()
                .header("Content-Type", "Application/Json")
                .queryParam("buildNo", buildNo)
                .queryParam("platform", platform)
                .get(WFSMBOX);
        return wfsmboxResp.as(Boolean.class);

    }

}
