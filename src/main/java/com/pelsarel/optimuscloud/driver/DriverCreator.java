/*
 * Base for platform-specific driver factories: it holds a session URL and capabilities, and
 * subclasses turn them into a MobileDriver on demand.
 */
package com.pelsarel.optimuscloud.driver;

import io.appium.java_client.MobileDriver;

import java.net.MalformedURLException;

import org.openqa.selenium.Capabilities;

public abstract class DriverCreator {

    protected String sessionUrl;
    protected Capabilities desiredCapabilities;

    /**
     * Package-private, so only classes in this package can create or extend a creator.
     */
    DriverCreator(String sessionUrl, Capabilities desiredCapabilities) {
        this.sessionUrl = sessionUrl;
        this.desiredCapabilities = desiredCapabilities;
    }

    public abstract MobileDriver getDriver() throws MalformedURLException;
}
