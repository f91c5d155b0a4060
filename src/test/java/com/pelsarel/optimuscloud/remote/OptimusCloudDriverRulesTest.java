/*
 * Each test gets a fresh AkiraStandIn built from the rule device file and stopped afterwards. It
 * drives createDriver through its map or feed overloads, then checks elapsed time or session state
 * through a separate AkiraClient. The 2000 ms bounds come from RetryEngine: three attempts with a
 * one-second backoff mean two waits.
 */
package com.pelsarel.optimuscloud.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import akira.AkiraStandIn;
import com.pelsarel.optimuscloud.clients.AkiraClient;
import com.pelsarel.optimuscloud.entities.MobileDriverDetails;
import com.pelsarel.optimuscloud.entities.SessionState;

import java.io.IOException;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.SessionNotCreatedException;

/**
 * The rules that driver creation rests on, against the stand-in with an unplugged and a refusing
 * device.
 */
public class OptimusCloudDriverRulesTest {

	/**
	 * Both URLs must be the ones the device file lists, since the state checks look sessions up by
	 * URL.
	 */
	private static final String UNPLUGGED_SESSION_URL = "http://localhost:1/wd/hub";
	private static final String REFUSING_SESSION_URL = "http://localhost:8085/no-device/wd/hub";

	private AkiraStandIn akiraStandIn;
	private OptimusCloudDriver optimusCloudDriver = new OptimusCloudDriver();
	private AkiraClient akiraClient = new AkiraClient();

	@Before
	public void startAkira() throws IOException {
		akiraStandIn = new AkiraStandIn("src/test/resources/rule-devices.json");
	}

	@After
	public void stopAkira() throws IOException {
		akiraStandIn.stop();
	}

	@Test
	public void aLookupWithNoMatchFailsAfterItsRetries() throws Exception {
		long start = System.currentTimeMillis();
		try {
			// No iOS device matches, so all three lookups fail; the null session URL then reaches
			// driver creation and surfaces as initDriver's RuntimeException.
			optimusCloudDriver.createDriver("build-1", Collections.singletonMap("platformName", "iOS"));
			fail("no session should match");
		} catch (RuntimeException e) {
			assertEquals("Cannot initialize driver", e.getMessage());
		}
		assertTrue(System.currentTimeMillis() - start >= 2000);
	}

	@Test
	public void aDeviceThatDoesNotAnswerIsTerminatedAndTheNextMatchUsed() throws Exception {
		MobileDriverDetails mobileDriverDetails =
				optimusCloudDriver.createDriver("build-1", Collections.singletonMap("deviceName", "Moto G"));
		// The first match does not answer, so it is terminated and the retried lookup returns the
		// device with this udid.
		assertEquals("ZY2243", mobileDriverDetails.getUdid());
		assertEquals(SessionState.TERMINATED, akiraClient.getCurrentSessionState(UNPLUGGED_SESSION_URL));
	}

	@Test
	public void aDeviceThatRefusesTheSessionIsRetriedThenTerminated() throws Exception {
		long start = System.currentTimeMillis();
		try {
			// Each of the three attempts is refused; after the last, initDriver terminates the
			// session and rethrows.
			optimusCloudDriver.createDriver("build-1", Collections.singletonMap("deviceName", "Refusing"));
			fail("the device should refuse the session");
		} catch (SessionNotCreatedException e) {
			assertTrue(System.currentTimeMillis() - start >= 2000);
		}
		assertEquals(SessionState.TERMINATED, akiraClient.getCurrentSessionState(REFUSING_SESSION_URL));
	}

	@Test(expected = IndexOutOfBoundsException.class)
	public void anEmptyTestFeedHasNoCapabilitiesToUse() throws Exception {
		optimusCloudDriver.createDriver("build-1", "[]");
	}
}
