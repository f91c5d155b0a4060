package com.pelsarel.optimuscloud.remote;

import com.pelsarel.optimuscloud.IOptimusCloudDriver;
import com.pelsarel.optimuscloud.clients.AkiraClient;
import com.pelsarel.optimuscloud.driver.DriverCreatorFactory;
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

public class OptimusCloudDriver implements IOptimusCloudDriver {

  private AkiraClient akiraClient = new AkiraClient();

  /**
   * Converts caps, fetches a cloud session and, for builds where isWfsmbox holds, may wait for a
   * queued session before starting the driver.
   */
  @Override
  public MobileDriverDetails createDriver(String buildNo, DesiredCapabilities desiredCapabilities)
      throws Exception {
    System.out.printf("Creating driver for build %s with capabilities %s", buildNo, desiredCapabilities.toJson());
    MandatoryCaps mandatoryCaps = CapToManCapConverter.convert(buildNo, desiredCapabilities);
    SessionDetails sessionDetails = getSessionDetailsFromCloud(mandatoryCaps);
    System.out.printf("Session details %s", sessionDetails.toString());
    if (akiraClient.isWfsmbox(buildNo, mandatoryCaps.getPlatformName())) {
      sessionDetails = getSessionDetailsIfSessionIsUnAssigned(buildNo, sessionDetails);
    }
    return initDriver(desiredCapabilities, sessionDetails);
  }

  private SessionDetails getSessionDetailsFromCloud(MandatoryCaps mandatoryCaps) {
    // Lambda needs a mutable holder; seeded with empty details so get() never returns null.
    AtomicReference<SessionDetails> sessionDetails = new AtomicReference<>(new SessionDetails());

    RetryCallback retryCallback =
        retry -> {
          try{
            sessionDetails.set(akiraClient.getSessionDetails(mandatoryCaps));
            System.out.println("Mandatory Caps "+ mandatoryCaps.toString());
            System.out.println("Session Details " + sessionDetails.get().toString());

            // Only a null URL is rejected here; an empty string passes through.
            if(sessionDetails.get().getSessionUrl() == null)
              throw new EmptySessionUrlException();

            return sessionDetails;
          } catch (Exception e){
            System.out.println("Retrying session");
            throw e;
          }
        };

    // Retries only on EmptySessionUrlException; other failures from the client propagate.
    RetryEngine retryEngine = new RetryEngine(EmptySessionUrlException.class);
    retryEngine.execute(retryCallback);

    return sessionDetails.get();
  }

  private MobileDriverDetails initDriver(
      DesiredCapabilities desiredCapabilities, SessionDetails sessionDetails)
      throws MalformedURLException {
      // On a failed or vanished session the cloud session is terminated before rethrowing, so it
      // is not left held.
      try {
        return getDriverDetails(desiredCapabilities, sessionDetails);
      } catch (SessionNotCreatedException | NoSuchSessionException e) {
        akiraClient.terminateSession(sessionDetails.getSessionUrl());
        throw e;
      }
  }

  private MobileDriverDetails getDriverDetails(DesiredCapabilities desiredCapabilities, SessionDetails sessionDetails) throws MalformedURLException {
    // Session capabilities overwrite same-named keys in the caller's object, which is mutated in
    // place.
    sessionDetails.getDesiredCapabilities().entrySet().stream()
            .forEach(
                    entry -> desiredCapabilities.setCapability(entry.getKey(), entry.getValue()));
    // One-element array lets the lambda hand the created driver back.
    MobileDriver[] mobileDriver = new MobileDriver[1];

    RetryCallback retryCallback = doWithRetry -> {
      mobileDriver[0] = DriverCreatorFactory.getInstance(sessionDetails.getSessionUrl(), desiredCapabilities).getDriver();
      return mobileDriver[0];
    };

    // Only SessionNotCreatedException is retried; any other driver error escapes at once.
    RetryEngine retryEngine = new RetryEngine(SessionNotCreatedException.class);
    retryEngine.execute(retryCallback);

    return getMobileDriverDetails(sessionDetails.getSessionUrl(), mobileDriver[0]);
  }

  /**
   * Details with a non-null URL are returned unchanged; otherwise new details are built from a
   * queued session and marked reserved and AVAILABLE.
   */
  public synchronized SessionDetails getSessionDetailsIfSessionIsUnAssigned(
      String buildNo, SessionDetails sessionDetails) throws IOException, TimeoutException {
    String sessionUrl = "";
    if (sessionDetails.getSessionUrl() == null) {
      sessionUrl = waitTillSessionIsAvailable(buildNo);
      LinkedHashMap<String, String> sessionCapabilities =
          akiraClient.getSessionCapabilities(sessionUrl);
      SessionDetails sessionDetailsUpdated = new SessionDetails();
      sessionDetailsUpdated.setSessionUrl(sessionUrl);
      sessionDetailsUpdated.setDesiredCapabilities(sessionCapabilities);
      sessionDetailsUpdated.setReserved(true);
      sessionDetailsUpdated.setSessionState(SessionState.AVAILABLE);
      return sessionDetailsUpdated;
    }
    return sessionDetails;
  }

  // Polls the build's session queue until a session URL arrives, then engages that session
  private synchronized String waitTillSessionIsAvailable(String buildNo)
      throws IOException, TimeoutException {
    String sessionUrl = "";
    SessionQueueReader sessionQueueReader = new SessionQueueReader();
    boolean isMessageRead = false;
    while (!isMessageRead) {
      // Each round checks every 5 seconds for up to 25 minutes (5 × 5); exceeding that throws
      // ConditionTimeoutException.
      Awaitility.await()
          .pollInterval(Duration.FIVE_SECONDS)
          .atMost(Duration.FIVE_MINUTES.multiply(5))
          .until(() -> sessionQueueReader.queueHasAMessage(buildNo));
      sessionUrl = sessionQueueReader.consumeMessage(buildNo);
      // A null or empty message is discarded and polling starts again.
      if (sessionUrl == null || sessionUrl.isEmpty()) continue;
      isMessageRead = true;
      // Engaged only after a non-empty URL has been consumed.
      akiraClient.engageSession(sessionUrl);
    }
    return sessionUrl;
  }

  @Override
  public MobileDriverDetails createDriver(String buildNo, Map<String, String> desiredCapabilities)
      throws Exception {
    // Copies the map into a new DesiredCapabilities; values stay Strings.
    DesiredCapabilities desiredCapabilities1 = getDesiredCapabilities(desiredCapabilities);
    return createDriver(buildNo, desiredCapabilities1);
  }

  @Override
  public MobileDriverDetails createDriver(String buildNo, String testFeed) throws Exception {
    List<DesiredCapabilities> desiredCapabilitiesList =
        new TestFeedToDesiredCapConverter(testFeed).convert();
    // Only the first capability set is used; an empty feed result throws
    // IndexOutOfBoundsException.
    return createDriver(buildNo, desiredCapabilitiesList.get(0));
  }

  @Override
  public MobileDriverDetails createDriver(String buildNo, String testFeed, String appPath)
      throws Exception {
    List<DesiredCapabilities> desiredCapabilitiesList =
        new TestFeedToDesiredCapConverter(testFeed).convert();
    DesiredCapabilities desiredCapabilities = desiredCapabilitiesList.get(0);
    // Overrides any app capability that came from the test feed.
    desiredCapabilities.setCapability("app", appPath);
    return createDriver(buildNo, desiredCapabilities);
  }

  private DesiredCapabilities getDesiredCapabilities(Map<String, String> desiredCapabilities) {
    DesiredCapabilities desiredCapabilities1 = new DesiredCapabilities();
    desiredCapabilities
        .entrySet()
        .stream()
        .forEach(entry -> desiredCapabilities1.setCapability(entry.getKey(), entry.getValue()));
    return desiredCapabilities1;
  }

  private MobileDriverDetails getMobileDriverDetails(String sessionUrl, MobileDriver mobileDriver) {
    MobileDriverDetails mobileDriverDetails = new MobileDriverDetails();
    mobileDriverDetails.setSessionUrl(sessionUrl);
    mobileDriverDetails.setMobileDriver(mobileDriver);
    return mobileDriverDetails;
  }
}
