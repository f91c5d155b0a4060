import com.pelsarel.optimuscloud.entities.MobileDriverDetails;
import com.pelsarel.optimuscloud.entities.SessionInfo;
import com.pelsarel.optimuscloud.remote.OptimusCloudDriver;
import com.pelsarel.optimuscloud.remote.OptimusCloudManager;

import java.util.Collections;

/**
 * Reserves two Android sessions for this run's build, drives one of them, releases it and gives
 * the reservation back. Needs Akira (or its stand-in) and RabbitMQ running.
 */
public class OptimusCloudExample {

    public static void main(String[] args) throws Exception {
        OptimusCloudManager optimusCloudManager = new OptimusCloudManager();
        SessionInfo sessionInfo = optimusCloudManager.reserveAndroidSession(2);
        System.out.println("\nReserved: " + sessionInfo);

        MobileDriverDetails mobileDriverDetails = new OptimusCloudDriver()
                .createDriver(sessionInfo.getBuildNo(), Collections.singletonMap("platformName", "Android"));
        String sessionUrl = mobileDriverDetails.getSessionUrl();
        System.out.println("\nSession URL: " + sessionUrl);
        System.out.println("State: " + optimusCloudManager.getSessionState(sessionUrl));

        mobileDriverDetails.getMobileDriver().quit();
        optimusCloudManager.releaseSession(mobileDriverDetails);
        System.out.println("State after release: " + optimusCloudManager.getSessionState(sessionUrl));
        optimusCloudManager.unReserveSession(sessionInfo.getBuildNo());
    }
}
