package com.pelsarel.optimuscloud.remote;

import static org.junit.Assert.assertEquals;

import akira.AkiraStandIn;
import com.pelsarel.optimuscloud.entities.MobileDriverDetails;
import com.pelsarel.optimuscloud.entities.SessionInfo;
import com.pelsarel.optimuscloud.entities.SessionState;

import java.io.IOException;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Reservations and session lifecycle, against the Akira stand-in on stubs/devices.json (three
 * Android devices, one iOS).
 */
public class OptimusCloudManagerTest {

	private AkiraStandIn akiraStandIn;
	private OptimusCloudManager optimusCloudManager = new OptimusCloudManager();

	@Before
	public void startAkira() throws IOException {
		akiraStandIn = new AkiraStandIn("stubs/devices.json");
	}

	@After
	public void stopAkira() throws IOException {
		akiraStandIn.stop();
	}

	@Test
	public void reservationsCountWhatAkiraAllocated() {
		SessionInfo sessionInfo = optimusCloudManager.reserveAndroidAndIosSessions("build-1", 1, 1);
		assertEquals("build-1", sessionInfo.getBuildNo());
		assertEquals(2, sessionInfo.getSessionsReserved());
		// build-1 already holds one of the three Android devices, so asking for five yields the
		// remaining two; the single iOS device is taken, so build-3 gets zero.
		assertEquals(2, optimusCloudManager.reserveAndroidSession("build-2", 5).getSessionsReserved());
		assertEquals(0, optimusCloudManager.reserveIosSession("build-3").getSessionsReserved());
	}

	@Test
	public void aReservationGivenBackCanBeTakenByAnotherBuild() {
		assertEquals(3, optimusCloudManager.reserveAndroidSession("build-1", 3).getSessionsReserved());
		// All three Android devices stay AVAILABLE but reserved for build-1, so none can go to
		// build-2.
		assertEquals(0, optimusCloudManager.reserveSession("build-2", 3, "android").getSessionsReserved());
		// Drops every reservation held by build-1, which frees all three devices for build-2.
		optimusCloudManager.unReserveSession("build-1");
		assertEquals(3, optimusCloudManager.reserveSession("build-2", 3, "android").getSessionsReserved());
	}

	@Test
	public void drivesASessionsLife() {
		MobileDriverDetails mobileDriverDetails =
				new OptimusCloudDriver().createDriver(Collections.singletonMap("platformName", "Android"));
		String sessionUrl = mobileDriverDetails.getSessionUrl();
		assertEquals(SessionState.ENGAGED, optimusCloudManager.getSessionState(sessionUrl));
		// The session was not reserved, so releasing it publishes nothing and needs no RabbitMQ.
		optimusCloudManager.releaseSession(mobileDriverDetails);
		assertEquals(SessionState.AVAILABLE, optimusCloudManager.getSessionState(sessionUrl));
		optimusCloudManager.engageSession(sessionUrl);
		assertEquals(SessionState.ENGAGED, optimusCloudManager.getSessionState(sessionUrl));
		optimusCloudManager.terminateSession(sessionUrl);
		assertEquals(SessionState.TERMINATED, optimusCloudManager.getSessionState(sessionUrl));
	}
}
