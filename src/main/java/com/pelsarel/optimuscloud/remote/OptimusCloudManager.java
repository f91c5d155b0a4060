/*
 * Every reserve overload funnels into reserveSession or reserveAndroidAndIosSessions. Those turn
 * each platform and count into a SessionsByPlatform line and hand the lines to reserve for a
 * single Akira request. The remaining methods forward straight to AkiraClient, keyed by build
 * number or session URL, and keep no state of their own beyond that client. OptimusCloudExample
 * shows the usual order: reserve, create a driver for the build, release its session, then
 * unreserve the build.
 */
package com.pelsarel.optimuscloud.remote;

import com.pelsarel.optimuscloud.IOptimusCloudManager;
import com.pelsarel.optimuscloud.clients.AkiraClient;
import com.pelsarel.optimuscloud.configuration.OptimusCloudEnvProperties;
import com.pelsarel.optimuscloud.entities.MobileDriverDetails;
import com.pelsarel.optimuscloud.entities.SessionInfo;
import com.pelsarel.optimuscloud.entities.SessionReservationDetails;
import com.pelsarel.optimuscloud.entities.SessionState;
import com.pelsarel.optimuscloud.entities.SessionsByPlatform;

import java.util.Arrays;

/**
 * 
 * Reserves sessions on optimus cloud for a build and drives their lifecycle. Without a build
 * number OptimusCloudEnvProperties.BUILD_NO is used; without a count, one session is asked for.
 *
 */
public class OptimusCloudManager implements IOptimusCloudManager {

	/**
	 * These exact strings go to Akira as the platform name of each request line.
	 */
	private static final String ANDROID = "Android";
	private static final String IOS = "iOS";

	/**
	 * All Akira calls from this class go through this client.
	 */
	private AkiraClient akiraClient = new AkiraClient();

	@Override
	public SessionInfo reserveAndroidSession() {
		return reserveAndroidSession(OptimusCloudEnvProperties.BUILD_NO);
	}

	/**
	 * For example, reserveAndroidSession(2) becomes reserveSession(BUILD_NO, 2, "Android").
	 */
	@Override
	public SessionInfo reserveAndroidSession(int androidSessionCount) {
		return reserveAndroidSession(OptimusCloudEnvProperties.BUILD_NO, androidSessionCount);
	}

	@Override
	public SessionInfo reserveAndroidSession(String buildNo) {
		return reserveAndroidSession(buildNo, 1);
	}

	@Override
	public SessionInfo reserveAndroidSession(String buildNo, int androidSessionCount) {
		return reserveSession(buildNo, androidSessionCount, ANDROID);
	}

	@Override
	public SessionInfo reserveIosSession() {
		return reserveIosSession(OptimusCloudEnvProperties.BUILD_NO);
	}

	@Override
	public SessionInfo reserveIosSession(String buildNo) {
		return reserveIosSession(buildNo, 1);
	}

	@Override
	public SessionInfo reserveIosSession(int iosSessionCount) {
		return reserveIosSession(OptimusCloudEnvProperties.BUILD_NO, iosSessionCount);
	}

	@Override
	public SessionInfo reserveIosSession(String buildNo, int iosSessionCount) {
		return reserveSession(buildNo, iosSessionCount, IOS);
	}

	@Override
	public SessionInfo reserveAndroidAndIosSessions(int androidSessionCount, int iosSessionCount) {
		return reserveAndroidAndIosSessions(OptimusCloudEnvProperties.BUILD_NO, androidSessionCount, iosSessionCount);
	}

	/**
	 * Both platforms go to Akira in one request.
	 */
	@Override
	public SessionInfo reserveAndroidAndIosSessions(String buildNo, int androidSessionCount, int iosSessionCount) {
		// Android is always the first line and iOS the second, and a platform with a count of zero
		// is still sent as a line.
		return reserve(buildNo, getSessionsByPlatform(ANDROID, androidSessionCount), getSessionsByPlatform(IOS, iosSessionCount));
	}

	@Override
	public SessionInfo reserveSession(int sessionCount, String platformName) {
		return reserveSession(OptimusCloudEnvProperties.BUILD_NO, sessionCount, platformName);
	}

	/**
	 * The platform name is passed on unchecked, so any string reaches Akira.
	 */
	@Override
	public SessionInfo reserveSession(String buildNo, int sessionCount, String platformName) {
		return reserve(buildNo, getSessionsByPlatform(platformName, sessionCount));
	}

	@Override
	public void unReserveSession(String buildNo) {
		akiraClient.unReserveSession(buildNo);
	}

	@Override
	public void engageSession(String sessionUrl) {
		akiraClient.engageSession(sessionUrl);
	}

	/**
	 * Only the session URL of the details is read; the driver itself is not touched.
	 */
	@Override
	public void releaseSession(MobileDriverDetails mobileDriver) {
		akiraClient.releaseSession(mobileDriver.getSessionUrl());
	}

	@Override
	public void terminateSession(String sessionUrl) {
		akiraClient.terminateSession(sessionUrl);
	}

	@Override
	public SessionState getSessionState(String sessionUrl) {
		return akiraClient.getCurrentSessionState(sessionUrl);
	}

	/**
	 * Akira decides how many sessions each line gets, so the count reserved is the sum of what its
	 * reply allocated, not of what was asked.
	 */
	private SessionInfo reserve(String buildNo, SessionsByPlatform... sessionsByPlatform) {
		SessionReservationDetails sessionReservationDetails = new SessionReservationDetails();
		sessionReservationDetails.setBuildNo(buildNo);
		// Arrays.asList keeps the lines in argument order without copying the varargs array.
		sessionReservationDetails.setSessionDetails(Arrays.asList(sessionsByPlatform));
		SessionReservationDetails reservedSessions = akiraClient.reserveSessions(sessionReservationDetails);

		SessionInfo sessionInfo = new SessionInfo();
		// The build number comes from the request, not the reply.
		sessionInfo.setBuildNo(buildNo);
		// For example, asking for two Android sessions and one iOS session, with a reply
		// allocating 2 and 0, gives sessionsReserved 2; an empty reply list gives 0.
		sessionInfo.setSessionsReserved(reservedSessions.getSessionDetails().stream().mapToInt(SessionsByPlatform::getSessionsAllocated).sum());
		return sessionInfo;
	}

	private SessionsByPlatform getSessionsByPlatform(String platformName, int sessionsRequired) {
		SessionsByPlatform sessionsByPlatform = new SessionsByPlatform();
		sessionsByPlatform.setPlatformName(platformName);
		// Counts are not checked, so zero or negative values are sent as given.
		sessionsByPlatform.setSessionsRequired(sessionsRequired);
		return sessionsByPlatform;
	}
}
