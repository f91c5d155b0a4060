package com.pelsarel.optimuscloud;

import com.pelsarel.optimuscloud.entities.MobileDriverDetails;

import java.util.Map;

import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * 
 * Contract for creating a mobile driver backed by a session from optimus cloud.
 *
 */
public interface IOptimusCloudDriver {
	/**
	 * Use this for getting a driver 
	 * @param buildNo
	 * @param desiredCapabilities
	 * @return
	 * @throws Exception
	 */
	public MobileDriverDetails createDriver(String buildNo, DesiredCapabilities desiredCapabilities) throws Exception;

	/**
	 * Variant without a build number; only the capabilities go into the session lookup.
	 */
	public MobileDriverDetails createDriver(DesiredCapabilities desiredCapabilities);

	/**
	 * Same as the build-number variant, with the capabilities given as plain string key/value
	 * pairs.
	 */
	public MobileDriverDetails createDriver(String buildNo, Map<String, String> desiredCapabilities) throws Exception;

	public MobileDriverDetails createDriver(Map<String, String> desiredCapabilities);
	/**
	 * The method returns a driver for both android and ios device
	 * based on the input platform. It allots a driver session based
	 * on the input desired capabilities and the session is returned from optimus cloud.
	 * @param buildNo
	 * @param testFeed
	 * @return MobileDriverDetails
	 * @throws Exception
	 */
	public MobileDriverDetails createDriver(String buildNo, String testFeed) throws Exception;
	/**
	 * The method returns a driver for both android and ios device
	 * based on the input platform. It allots a driver session based
	 * on the input desired capabilities and the session is returned from optimus cloud.
	 * @param buildNo
	 * @param testFeed
	 * @param appPath
	 * @return MobileDriverDetails
	 * @throws Exception
	 */
	public MobileDriverDetails createDriver(String buildNo, String testFeed, String appPath) throws Exception;



}
