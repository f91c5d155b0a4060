package com.pelsarel.optimuscloud.driver;

import org.openqa.selenium.Capabilities;

public class DriverCreatorFactory {

    /**
     * iOS, in any case, gets an IOSDriverCreator; every other platform an AndroidDriverCreator.
     */
    public static DriverCreator getInstance(String sessionUrl, Capabilities desiredCapabilities) {
        if ("iOS".equalsIgnoreCase(String.valueOf(desiredCapabilities.getCapability("platformName")))) {
            return new IOSDriverCreator(sessionUrl, desiredCapabilities);
        }
        return new AndroidDriverCreator(sessionUrl, desiredCapabilities);
    }
}
