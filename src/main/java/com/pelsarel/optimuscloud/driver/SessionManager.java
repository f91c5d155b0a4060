/*
 * Probes a session URL with an HTTP HEAD request, reporting it up whenever any response code comes
 * back, even an error code, and down on any exception.
 */
package com.pelsarel.optimuscloud.driver;

import java.net.HttpURLConnection;
import java.net.URL;

public class SessionManager {
	private HttpURLConnection httpURLConnection;
	
	public boolean isSessionUp(String sessionUrl){
		try {
			URL url = new URL(sessionUrl);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("HEAD");
			httpURLConnection.getResponseCode();
			return true;
		} catch (Exception e) {
			return false;
		}				
	}
}
