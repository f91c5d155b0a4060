/*
 * Android case of DriverCreator: opens an Appium AndroidDriver against the stored session URL with
 * the stored capabilities.
 */
package com.pelsarel.optimuscloud.driver;

import io.appium.java_client.MobileDriver;
import io.appium.java_client.android.AndroidDriver;

import java.net.MalformedURLException;
import java.net.URL;

import org.openqa.selenium.Capabilities;

public class AndroidDriverCreator extends DriverCreator {

    AndroidDriverCreator(String sessionUrl, Capabilities desiredCapabilities) {
        super(sessionUrl, desiredCapabilities);
    }

    @Override
    public MobileDriver getDriver() throws MalformedURLException {
        return new AndroidDriver(new URL(sessionUrl), desiredCapabilities);
    }

}
