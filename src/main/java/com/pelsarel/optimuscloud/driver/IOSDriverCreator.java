/*
 * DriverCreatorFactory returns this creator when platformName is iOS in any case, and the
 * package-private constructor keeps creation within that package.
 */
package com.pelsarel.optimuscloud.driver;

import io.appium.java_client.MobileDriver;
import io.appium.java_client.ios.IOSDriver;

import java.net.MalformedURLException;
import java.net.URL;

import org.openqa.selenium.Capabilities;

public class IOSDriverCreator extends DriverCreator {

    IOSDriverCreator(String sessionUrl, Capabilities desiredCapabilities) {
        super(sessionUrl, desiredCapabilities);
    }

    @Override
    public MobileDriver getDriver() throws MalformedURLException {
        // A session URL that is not a valid URL throws MalformedURLException here.
        return new IOSDriver(new URL(sessionUrl), desiredCapabilities);
    }

}
