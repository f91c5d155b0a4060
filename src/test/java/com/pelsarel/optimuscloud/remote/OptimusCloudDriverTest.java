package com.pelsarel.optimuscloud.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import akira.AkiraStandIn;
import com.pelsarel.optimuscloud.clients.AkiraClient;
import com.pelsarel.optimuscloud.entities.MobileDriverDetails;
import com.pelsarel.optimuscloud.entities.SessionState;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.HasCapabilities;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Driver creation, by each createDriver form, against the Akira stand-in on stubs/devices.json.
 */
public class OptimusCloudDriverTest {

	private AkiraStandIn akiraStandIn;
	private OptimusCloudDriver optimusCloudDriver = new OptimusCloudDriver();
	private AkiraClient akiraClient = new AkiraClient();

	@Before
	public void startAkira() throws IOException {
		akiraStandIn = new AkiraStandIn("stubs/devices.json");
	}

	@After
	public void stopAkira() throws IOException {
		akiraStandIn.stop();
	}

	@Test
	public void createsADriverForABuildFromCapabilities() throws Exception {
		DesiredCapabilities capabilities = new DesiredCapabilities();
		capabilities.setCapability("platformName", "android");
		capabilities.setCapability("deviceType", "tablet");
		assertDriverOnSession(optimusCloudDriver.createDriver("build-1", capabilities), AndroidDriver.class);
	}

	@Test
	public void createsADriverForABuildFromAMap() throws Exception {
		Map<String, String> capabilities = Collections.singletonMap("platformName", "android");
		assertDriverOnSession(optimusCloudDriver.createDriver("build-1", capabilities), AndroidDriver.class);
	}

	@Test
	public void createsAnIOSDriverForAnIOSDevice() throws Exception {
		Map<String, String> capabilities = Collections.singletonMap("platformName", "IOS");
		assertDriverOnSession(optimusCloudDriver.createDriver("build-1", capabilities), IOSDriver.class);
	}

	@Test
	public void createsDriversWithNoBuildNumber() {
		DesiredCapabilities capabilities = new DesiredCapabilities();
		capabilities.setCapability("platformName", "android");
		assertDriverOnSession(optimusCloudDriver.createDriver(capabilities), AndroidDriver.class);
		assertDriverOnSession(optimusCloudDriver.createDriver(Collections.singletonMap("platformName", "ios")), IOSDriver.class);
	}

	@Test
	public void createsDriversFromATestFeed() throws Exception {
		String testFeed = "[{\"platformName\": \"android\", \"deviceType\": \"tablet\"}, {\"platformName\": \"iOS\"}]";
		// The result is an Android driver, so the feed's android tablet entry was used, and the
		// expected udid is that device's.
		MobileDriverDetails mobileDriverDetails = optimusCloudDriver.createDriver("build-1", testFeed);
		assertEquals("R52R30ABCDE", mobileDriverDetails.getUdid());
		assertDriverOnSession(mobileDriverDetails, AndroidDriver.class);

		mobileDriverDetails = optimusCloudDriver.createDriver("build-1", "[{\"platformName\": \"android\", \"app\": \"feed.apk\"}]", "/apps/demo.apk");
		assertEquals("/apps/demo.apk", ((HasCapabilities) mobileDriverDetails.getMobileDriver()).getCapabilities().getCapability("app"));
		assertDriverOnSession(mobileDriverDetails, AndroidDriver.class);
	}

	@Test
	public void waitsOnTheBuildsQueueForAFreedSession() throws Exception {
		OptimusCloudManager optimusCloudManager = new OptimusCloudManager();
		String buildNo = UUID.randomUUID().toString();
		assertEquals(1, optimusCloudManager.reserveAndroidSession(buildNo).getSessionsReserved());
		Map<String, String> capabilities = new HashMap<>();
		capabilities.put("platformName", "android");
		// Pinning the udid leaves both calls only this device, so the second call finds it ENGAGED
		// by the first.
		capabilities.put("udid", "emulator-5554");
		MobileDriverDetails first = optimusCloudDriver.createDriver(buildNo, capabilities);

		akiraStandIn.publish(buildNo, "");
		// Released once the second lookup's retries have run out, so the session comes through the queue.
		Executors.newSingleThreadScheduledExecutor().schedule(() -> optimusCloudManager.releaseSession(first), 4, TimeUnit.SECONDS);
		MobileDriverDetails second = optimusCloudDriver.createDriver(buildNo, capabilities);
		assertEquals(first.getSessionUrl(), second.getSessionUrl());
		assertDriverOnSession(second, AndroidDriver.class);
	}

	/**
	 * The driver holds a live session on the device, which quit ends; the session's own
	 * capabilities overwrite the caller's.
	 */
	private void assertDriverOnSession(MobileDriverDetails mobileDriverDetails, Class<?> driverType) {
		assertTrue(driverType.isInstance(mobileDriverDetails.getMobileDriver()));
		Map<String, String> sessionCapabilities = akiraClient.getSessionCapabilities(mobileDriverDetails.getSessionUrl());
		assertEquals(sessionCapabilities.get("udid"), mobileDriverDetails.getUdid());
		assertEquals(sessionCapabilities.get("platformName"), mobileDriverDetails.getDesiredCapabilities().getCapability("platformName"));
		// findMatchingSession engages a session as it hands it out, and the quit below leaves this
		// state unchanged.
		assertEquals(SessionState.ENGAGED, akiraClient.getCurrentSessionState(mobileDriverDetails.getSessionUrl()));
		mobileDriverDetails.getMobileDriver().quit();
	}
}
