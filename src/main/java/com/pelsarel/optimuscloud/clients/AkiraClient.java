/*
 * Wraps the Akira REST endpoints with RestAssured: reserving and unreserving sessions per build,
 * finding a session that matches mandatory capabilities, reading and changing a session's state,
 * fetching a session's capabilities and reading the wfsmbox flag for a build and platform. Each
 * method sends one request and either discards the reply or maps its body onto the expected type.
 * No state is kept between calls.
 */
package com.pelsarel.optimuscloud.clients;

import com.pelsarel.optimuscloud.configuration.OptimusCloudConfiguration;
import com.pelsarel.optimuscloud.entities.MandatoryCaps;
import com.pelsarel.optimuscloud.entities.SessionDetails;
import com.pelsarel.optimuscloud.entities.SessionReservationDetails;
import com.pelsarel.optimuscloud.entities.SessionState;

import io.restassured.response.Response;

import java.util.LinkedHashMap;

import static io.restassured.RestAssured.given;

/**
 * 
 * This class is responsible for all the API calls to Akira.<br> 
 * The user doesn't have to refer to this class; it is taken care of by the framework.
 *
 */
public class AkiraClient {
	
	/**
	 * Every endpoint is a path under AKIRA_HOST, and the state operations nest under
	 * /sessionState, so the engage endpoint resolves to HOST + /sessionState/engage.
	 */
	private static final String HOST = OptimusCloudConfiguration.AKIRA_HOST;
	private static final String RESERVE_SESSION = HOST +"/reserveSession";
	private static final String UNRESERVE_SESSION = HOST +"/unReserveSession";
	private static final String SESSION_STATE = HOST + "/sessionState";
	private static final String SESSION_CURRENT_STATE = SESSION_STATE + "/currentState";
	private static final String ENGAGE_SESSION = SESSION_STATE + "/engage";
	private static final String RELEASE_SESSION = SESSION_STATE + "/release";
	private static final String TERMINATE_SESSION = SESSION_STATE + "/terminate";
	private static final String SESSION_CAPABILITIES = HOST+"/sessionCapabilities";
	private static final String FIND_MATCHING_SESSION_HOST = HOST + "/findMatchingSession";
	private static final String WFSMBOX = HOST+"/wfsmbox";
	
	/**
	 * Posts the reservation as the JSON body and maps the reply back onto the same type, so the
	 * returned object is built from the server's answer rather than being the argument.
	 */
	public SessionReservationDetails reserveSessions(SessionReservationDetails sessionReservationDetails){
		Response post = given()
						.header("Content-Type", "Application/json")
						.body(sessionReservationDetails)
						.post(RESERVE_SESSION);
		return post.as(SessionReservationDetails.class);
		
	}
	
	/**
	 * Sends buildNo as a query parameter with no body, and the reply is ignored.
	 */
	public void unReserveSession(String buildNo){
		given()
		.header("Content-Type", "Application/json")
		.queryParam("buildNo", buildNo)
		.post(UNRESERVE_SESSION);
	}
	
	/**
	 * Each MandatoryCaps field goes out as a query parameter, and the raw reply is printed before
	 * mapping. OptimusCloudDriver treats a null session URL in the result as no match and retries.
	 */
	public SessionDetails getSessionDetails(MandatoryCaps mandatoryCaps){
		Response matchingSessionDetails = given()
					.header("Content-Type", "Application/json")
					.queryParam("platformName", mandatoryCaps.getPlatformName())
					.queryParam("deviceType", mandatoryCaps.getDeviceType())
					.queryParam("deviceName", mandatoryCaps.getDeviceName())
					.queryParam("platformVersion", mandatoryCaps.getPlatformVersion())
					.queryParam("udid", mandatoryCaps.getUdid())
					.queryParam("buildNo", mandatoryCaps.getBuildNo())
					.get(FIND_MATCHING_SESSION_HOST);
		System.out.println("FindMatchingSessionHost="+FIND_MATCHING_SESSION_HOST);
		System.out.println("Matching session Details"+matchingSessionDetails.asString());
		return matchingSessionDetails.as(SessionDetails.class);
	}
	
	/**
	 * Uses PUT rather than GET for this read, with the session URL as a query parameter, and maps
	 * the body onto SessionState.
	 */
	public SessionState getCurrentSessionState(String sessionUrl){
		Response sessionStateResponse = given().header("Content-Type","Application/Json").
				queryParam("sessionUrl",sessionUrl)
				.put(SESSION_CURRENT_STATE);
				return sessionStateResponse.as(SessionState.class);
	}
	
	public void engageSession(String sessionUrl){
		manageSession(sessionUrl, ENGAGE_SESSION);
	}
	
	public void releaseSession(String sessionUrl){
		manageSession(sessionUrl, RELEASE_SESSION);
	}
	
	public void terminateSession(String sessionUrl){
		manageSession(sessionUrl, TERMINATE_SESSION);
	}
	
	/**
	 * Shared by engage, release and terminate: a PUT to the given state endpoint carrying only the
	 * session URL, with the reply discarded.
	 */
	private void manageSession(String sessionUrl,String endpoint){
		given().header("Content-Type","Application/Json").
				queryParam("sessionUrl",sessionUrl)
				.put(endpoint);
	}
	
	/**
	 * The cast is unchecked because the body is mapped onto a raw LinkedHashMap, while callers
	 * read its values as strings.
	 */
	@SuppressWarnings("unchecked")
	public LinkedHashMap<String, String> getSessionCapabilities(String sessionUrl){
		Response sessionCapabilitiesResponse = given()
												.header("Content-Type","Application/Json")
												.queryParam("sessionUrl",sessionUrl)
												.get(SESSION_CAPABILITIES);
		return sessionCapabilitiesResponse.as(LinkedHashMap.class);
	}
	
	/**
	 * The body is mapped straight to a Boolean. OptimusCloudDriver uses it to decide whether to
	 * wait on the session queue when no session URL was found.
	 */
	public boolean isWfsmbox(String buildNo,String platform){
		Response wfsmboxResp = given().header("Content-Type","Application/Json").
				queryParam("buildNo",buildNo).
				queryParam("platform",platform).
				get(WFSMBOX);
		return wfsmboxResp.as(Boolean.class);
	}
}
