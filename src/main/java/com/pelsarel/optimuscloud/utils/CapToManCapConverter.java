/*
 * Copies five device-related capabilities and a build number from a Selenium Capabilities object
 * into a new MandatoryCaps. The one-argument overload delegates to the two-argument one with a
 * null build number.
 */
package com.pelsarel.optimuscloud.utils;

import com.pelsarel.optimuscloud.entities.MandatoryCaps;

import org.openqa.selenium.Capabilities;

public class CapToManCapConverter {

  public static MandatoryCaps convert(String buildNo, Capabilities desiredCapabilities) {
    MandatoryCaps mandatoryCaps = new MandatoryCaps();
    mandatoryCaps.setBuildNo(buildNo);
    // Each cast throws ClassCastException if the capability holds a non-String value, and a
    // missing key leaves that field null.
    mandatoryCaps.setPlatformName((String) desiredCapabilities.getCapability("platformName"));
    mandatoryCaps.setPlatformVersion((String) desiredCapabilities.getCapability("platformVersion"));
    mandatoryCaps.setDeviceType((String) desiredCapabilities.getCapability("deviceType"));
    mandatoryCaps.setUdid((String) desiredCapabilities.getCapability("udid"));
    mandatoryCaps.setDeviceName((String) desiredCapabilities.getCapability("deviceName"));
    return mandatoryCaps;
  }

  /**
   * The same, with no build number.
   */
  public static MandatoryCaps convert(Capabilities desiredCapabilities) {
    return convert(null, desiredCapabilities);
  }
}
