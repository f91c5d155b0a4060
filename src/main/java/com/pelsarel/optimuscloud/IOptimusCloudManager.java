/*
 * Declares the contract for reserving, using and giving back remote mobile sessions. Reservation
 * calls are overloads that may take a build number and a session count, either per platform or for
 * Android and iOS together, and each returns a SessionInfo with a build number and a reserved
 * count. Later calls name a session by its URL, except releaseSession, which takes driver details,
 * and unReserveSession, which takes a build number.
 */
package com.pelsarel.optimuscloud;

import com.pelsarel.optimuscloud.entities.MobileDriverDetails;
import com.pelsarel.optimuscloud.entities.SessionInfo;
import com.pelsarel.optimuscloud.entities.SessionState;

public interface IOptimusCloudManager {

    SessionInfo reserveAndroidSession();

    SessionInfo reserveAndroidSession(int androidSessionCount);

    SessionInfo reserveAndroidSession(String buildNo);

    SessionInfo reserveAndroidSession(String buildNo, int androidSessionCount);

    SessionInfo reserveIosSession();

    SessionInfo reserveIosSession(String buildNo);

    SessionInfo reserveIosSession(int iosSessionCount);

    SessionInfo reserveIosSession(String buildNo, int iosSessionCount);

    SessionInfo reserveAndroidAndIosSessions(int androidSessionCount, int iosSessionCount);

    SessionInfo reserveAndroidAndIosSessions(String buildNo, int androidSessionCount, int iosSessionCount);

    SessionInfo reserveSession(int sessionCount, String platformName);

    SessionInfo reserveSession(String buildNo, int sessionCount, String platformName);

    void unReserveSession(String buildNo);

    void engageSession(String sessionUrl);

    void releaseSession(MobileDriverDetails mobileDriver);

    void terminateSession(String sessionUrl);

    SessionState getSessionState(String sessionUrl);

}
