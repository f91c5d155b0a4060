/*
 * Turns caller capabilities into a live Appium driver on a device session handed out by the Akira
 * service. The build-aware path converts the capabilities to MandatoryCaps and asks Akira for a
 * matching session in a retried loop that also probes the session URL. For builds flagged by
 * isWfsmbox, it then waits on a per-build message queue when no session URL came back. The
 * session's own capabilities are merged into the caller's, a driver is built through
 * DriverCreatorFactory under a second retry loop, and the result is packed into
 * MobileDriverDetails. The map and test-feed overloads only build DesiredCapabilities and
 * delegate.
 */
package com.pelsarel.optimuscloud.remote;

import com.pelsarel.optimuscloud.IOptimusCloudDriver;
import com.pelsarel.optimuscloud.clients.AkiraClient;
import com.pelsarel.optimuscloud.driver.DriverCreatorFactory;
import com.pelsarel.optimuscloud.driver.SessionManager;
import com.pelsarel.optimuscloud.entities.MandatoryCaps;
import com.pelsarel.optimuscloud.entities.MobileDriverDetails;
import com.pelsarel.optimuscloud.entities.SessionDetails;
import com.pelsarel.optimuscloud.entities.SessionState;
import com.pelsarel.optimuscloud.exceptions.EmptySessionUrlException;
import com.pelsarel.optimuscloud.messaging.SessionQueueReader;
import com.pelsarel.optimuscloud.utils.CapToManCapConverter;
import com.pelsarel.optimuscloud.utils.RetryEngine;
import com.pelsarel.optimuscloud.utils.TestFeedToDesiredCapConverter;

import io.appium.java_client.MobileDriver;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.awaitility.Awaitility;
import org.awaitility.Duration;
import org.openqa.selenium.NoSuchSessionException;
import org.openqa.selenium.SessionNotCreatedException;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.springframework.retry.RetryCallback;

/**
 * 
 * Creates mobile drivers on sessions allotted by optimus cloud.
 *
 */
public class OptimusCloudDriver implements IOptimusCloudDriver {

	private AkiraClient akiraClient = new AkiraClient();

	/**
	 * The method returns a driver for both android and ios device
	 * based on the input platform. It allots a driver session based
	 * on the input desired capabilities and the session is returned from optimus cloud.
	 *
	 * @param buildNo
	 * @param desiredCapabilities
	 * @return MobileDriverDetails
	 * @throws Exception
	 */
	@Override
	public MobileDriverDetails createDriver(String buildNo, DesiredCapabilities desiredCapabilities) throws Exception {
		System.out.printf("Creating driver for build %s with capabilities %s", buildNo, desiredCapabilities.toJson());
		MandatoryCaps mandatoryCaps = CapToManCapConverter.convert(buildNo, desiredCapabilities);
		
		SessionDetails sessionDetails = getSessionDetailsFromCloud(mandatoryCaps);
		System.out.printf("Session details %s", sessionDetails.toString());
		// Only builds Akira flags this way fall back to the queue. The same method returns the
		// given details untouched when they already carry a session URL.
		if (akiraClient.isWfsmbox(buildNo, mandatoryCaps.getPlatformName())) {
			sessionDetails = getSessionDetailsIfSessionIsUnAssigned(buildNo, sessionDetails);
		}
		return initDriver(desiredCapabilities, sessionDetails);
	}

	/**
	 * Use this for getting a driver
	 *
	 * @param desiredCapabilities
	 * @return
	 */
	@Override
	public MobileDriverDetails createDriver(DesiredCapabilities desiredCapabilities) {
		System.out.printf("Creating driver with capabilities %s", desiredCapabilities.toJson());
		// Without a build number there is no wfsmbox check here, so this path relies on the
		// retried lookup alone.
		MandatoryCaps mandatoryCaps = CapToManCapConverter.convert(desiredCapabilities);
		SessionDetails sessionDetails = getSessionDetailsFromCloud(mandatoryCaps);
		System.out.printf("Session details %s", sessionDetails.toString());
		return initDriver(desiredCapabilities, sessionDetails);
	}

	private SessionDetails getSessionDetailsFromCloud(MandatoryCaps mandatoryCaps) {

		// The lambda cannot reassign a local, so the result travels through this reference. It
		// starts as an empty SessionDetails, so get() is never null.
		final AtomicReference<SessionDetails> sessionDetails = new AtomicReference<>(new SessionDetails());

		RetryCallback retryCallback = retry -> {
			try {
				sessionDetails.set(akiraClient.getSessionDetails(mandatoryCaps));
				System.out.println("Mandatory Caps " + mandatoryCaps.toString());
				System.out.println("Session Details " + sessionDetails.get().toString());
				// A null URL means Akira found no match. EmptySessionUrlException is the type the
				// RetryEngine below is built with, so this triggers another attempt.
				if (sessionDetails.get().getSessionUrl() == null) {
					throw new EmptySessionUrlException();
				}

				SessionManager sessionManager = new SessionManager();
				boolean sessionUp = sessionManager.isSessionUp(sessionDetails.get().getSessionUrl());

				// A URL that does not answer the HEAD probe is terminated through Akira before the
				// attempt is retried.
				if (!sessionUp) {
					akiraClient.terminateSession(sessionDetails.get().getSessionUrl());
					throw new EmptySessionUrlException();
				}
				return sessionDetails;
			} catch (Exception e) {
				// Logs and rethrows unchanged, leaving the retry decision to RetryEngine.
				System.out.println("Retrying session");
				throw e;
			}
		};

		RetryEngine retryEngine = new RetryEngine(EmptySessionUrlException.class);
		retryEngine.execute(retryCallback);
		// The callback's return value is not used. The details are read from the shared reference
		// after execution.
		return sessionDetails.get();
	}

	private MobileDriverDetails initDriver(DesiredCapabilities desiredCapabilities, SessionDetails sessionDetails) {
		try {
			return getDriverDetails(desiredCapabilities, sessionDetails);
		} catch (SessionNotCreatedException | NoSuchSessionException e) {
			akiraClient.terminateSession(sessionDetails.getSessionUrl());
			throw e;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException("Cannot initialize driver");
		}
	}

	private MobileDriverDetails getDriverDetails(DesiredCapabilities desiredCapabilities, SessionDetails sessionDetails) throws MalformedURLException {
		// Session capabilities overwrite same-named keys in the caller's object, which is mutated
		// in place. If the caller set udid A and the session reports udid B, the driver is created
		// with B.
		sessionDetails.getDesiredCapabilities().entrySet().stream().forEach(entry -> desiredCapabilities.setCapability(entry.getKey(), entry.getValue()));

		// A one-element array lets the retry lambda hand the driver back out.
		final MobileDriver[] mobileDriver = new MobileDriver[1];
		RetryCallback retryCallback = doWithRetry -> {
			mobileDriver[0] = DriverCreatorFactory.getInstance(sessionDetails.getSessionUrl(), desiredCapabilities).getDriver();
			return mobileDriver[0];
		};

		// Only SessionNotCreatedException is named for retrying driver creation.
		RetryEngine retryEngine = new RetryEngine(SessionNotCreatedException.class);
		retryEngine.execute(retryCallback);
		return getMobileDriverDetails(sessionDetails, desiredCapabilities, mobileDriver[0]);
	}


	/**
	 * Builds fresh details from a queued session URL, with capabilities fetched from Akira, marked
	 * reserved and AVAILABLE. It is synchronized on this instance, so concurrent callers on one
	 * driver object wait in turn.
	 */
	public synchronized SessionDetails getSessionDetailsIfSessionIsUnAssigned(String buildNo, SessionDetails sessionDetails) throws IOException, TimeoutException {
		if (sessionDetails.getSessionUrl() == null) {
			String sessionUrl = waitTillSessionIsAvailable(buildNo);

			LinkedHashMap<String, String> sessionCapabilities = akiraClient.getSessionCapabilities(sessionUrl);
			SessionDetails sessionDetailsUpdated = new SessionDetails();
			sessionDetailsUpdated.setSessionUrl(sessionUrl);
			sessionDetailsUpdated.setDesiredCapabilities(sessionCapabilities);
			sessionDetailsUpdated.setReserved(true);
			sessionDetailsUpdated.setSessionState(SessionState.AVAILABLE);
			return sessionDetailsUpdated;
		}
		return sessionDetails;
	}

	private synchronized String waitTillSessionIsAvailable(String buildNo) throws IOException, TimeoutException {
		String sessionUrl = "";
		SessionQueueReader sessionQueueReader = new SessionQueueReader();
		boolean isMessageRead = false;
		while (!isMessageRead) {
			// Polls every five seconds for up to five times five minutes, that is 25 minutes. When
			// the limit passes, Awaitility throws ConditionTimeoutException.
			Awaitility
					.await()
					.pollInterval(Duration.FIVE_SECONDS)
					.atMost(Duration.FIVE_MINUTES.multiply(5))
					.until(() -> sessionQueueReader.queueHasAMessage(buildNo));
			sessionUrl = sessionQueueReader.consumeMessage(buildNo);
			// A message can be present yet yield a null or empty URL. The loop then waits for the
			// queue again instead of returning.
			if (sessionUrl == null || sessionUrl.isEmpty()) {
				continue;
			}
			isMessageRead = true;
			// Only a non-empty URL is engaged through Akira before it is returned.
			akiraClient.engageSession(sessionUrl);
		}
		return sessionUrl;
	}

	/**
	 * Use this for getting a driver
	 *
	 * @param buildNo
	 * @param desiredCapabilities
	 * @return
	 * @throws Exception
	 */
	@Override
	public MobileDriverDetails createDriver(String buildNo, Map<String, String> desiredCapabilities) throws Exception {
		// These map overloads copy the entries into DesiredCapabilities and delegate to the
		// matching overload.
		return createDriver(buildNo, getDesiredCapabilities(desiredCapabilities));
	}

	@Override
	public MobileDriverDetails createDriver(Map<String, String> desiredCapabilities) {
		return createDriver(getDesiredCapabilities(desiredCapabilities));
	}

	/**
	 * The method returns a driver for both android and ios device
	 * based on the input platform. It allots a driver session based
	 * on the input desired capabilities and the session is returned from optimus cloud.
	 *
	 * @param buildNo
	 * @param testFeed
	 * @return MobileDriverDetails
	 * @throws Exception
	 */
	@Override
	public MobileDriverDetails createDriver(String buildNo, String testFeed) throws Exception{
		List<DesiredCapabilities> desiredCapabilitiesList = new TestFeedToDesiredCapConverter(testFeed).convert();
		// Only the first capability set from the feed is used. A feed that converts to an empty
		// list makes get(0) throw IndexOutOfBoundsException.
		return createDriver(buildNo, desiredCapabilitiesList.get(0));
	}

	/**
	 * The method returns a driver for both android and ios device
	 * based on the input platform. It allots a driver session based
	 * on the input desired capabilities and the session is returned from optimus cloud.
	 *
	 * @param buildNo
	 * @param testFeed
	 * @param appPath
	 * @return MobileDriverDetails
	 * @throws Exception
	 */
	@Override
	public MobileDriverDetails createDriver(String buildNo, String testFeed, String appPath) throws Exception{
		List<DesiredCapabilities> desiredCapabilitiesList = new TestFeedToDesiredCapConverter(testFeed).convert();
		DesiredCapabilities desiredCapabilities = desiredCapabilitiesList.get(0);
		// The app path overrides any app capability the feed supplied.
		desiredCapabilities.setCapability("app", appPath);
		return createDriver(buildNo, desiredCapabilities);
	}

	/**
	 * Each map entry becomes a capability on a new object, so the caller's map itself is not
	 * changed.
	 */
	private DesiredCapabilities getDesiredCapabilities(Map<String, String> desiredCapabilities) {
		DesiredCapabilities capabilities = new DesiredCapabilities();
		desiredCapabilities
				.entrySet()
				.stream()
				.forEach(entry -> capabilities.setCapability(entry.getKey(), entry.getValue()));
		return capabilities;
	}

	private MobileDriverDetails getMobileDriverDetails(SessionDetails sessionDetails, DesiredCapabilities desiredCapabilities, MobileDriver mobileDriver) {
		MobileDriverDetails mobileDriverDetails = new MobileDriverDetails();
		mobileDriverDetails.setSessionUrl(sessionDetails.getSessionUrl());
		mobileDriverDetails.setMobileDriver(mobileDriver);
		// The udid comes from the session's capabilities reported by Akira, not from the caller's
		// input.
		mobileDriverDetails.setUdid(sessionDetails.getDesiredCapabilities().get("udid"));
		mobileDriverDetails.setDesiredCapabilities(desiredCapabilities);
		return mobileDriverDetails;
	}
}
