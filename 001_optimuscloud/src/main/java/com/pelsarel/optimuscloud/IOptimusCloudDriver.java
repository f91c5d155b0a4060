package com.pelsarel.optimuscloud;

import com.pelsarel.optimuscloud.entities.MobileDriverDetails;

import java.util.Map;

import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Each overload returns the driver together with the session URL it runs on, for the given build
 * number.
 */
public interface IOptimusCloudDriver {

    MobileDriverDetails createDriver(String buildNo, DesiredCapabilities mandatoryCaps) throws Exception;

    MobileDriverDetails createDriver(String buildNo, Map<String, String> mandatoryCaps) throws Exception;

    MobileDriverDetails createDriver(String buildNo, String platformName) throws Exception;

    MobileDriverDetails createDriver(String buildNo, String platformName, String deviceType) throws Exception;


}
