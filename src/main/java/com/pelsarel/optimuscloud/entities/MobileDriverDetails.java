/*
 * Holds what a test gets back once a driver exists: the Appium driver, the session URL it talks
 * to, the device udid and the capabilities used. OptimusCloudDriver fills it through the setters
 * after a session is allotted.
 */
package com.pelsarel.optimuscloud.entities;

import io.appium.java_client.MobileDriver;

import java.util.Map;

import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * <p> This is the bean class which is returned by the framework
 * when a test creates a driver.
 *
 */
public class MobileDriverDetails {
	private MobileDriver mobileDriver;
	private String sessionUrl;
	private String udid;
	private DesiredCapabilities desiredCapabilities;
	
	public MobileDriver getMobileDriver() {
		return mobileDriver;
	}
	public void setMobileDriver(MobileDriver mobileDriver) {
		this.mobileDriver = mobileDriver;
	}
	public String getSessionUrl() {
		return sessionUrl;
	}
	public void setSessionUrl(String sessionUrl) {
		this.sessionUrl = sessionUrl;
	}
	public String getUdid() {
		return udid;
	}
	public void setUdid(String udid) {
		this.udid = udid;
	}
	public DesiredCapabilities getDesiredCapabilities() {
		return desiredCapabilities;
	}
	/**
	 * This overload takes a plain string map and builds a new DesiredCapabilities from it, while
	 * the other overload stores the given object as is.
	 */
	public void setDesiredCapabilities(Map<String, String> desiredCapabilitiesMap) {
		this.desiredCapabilities = new DesiredCapabilities(desiredCapabilitiesMap);
	}
	public void setDesiredCapabilities(DesiredCapabilities desiredCapabilities) {
		
		this.desiredCapabilities = desiredCapabilities;
	}
	
	
}
