/*
 * Probes the license server once and records in the context whether it answered, so other code
 * reads availability from the updateLicenseServerAvailable setting instead of calling the server.
 * The target is the updateTokenUrl setting with a fixed ping path appended.
 */
package de.obnefen.combox.connector.update;

import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ConnectorContext;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseServerPinger {
	private final static Logger logger = LoggerFactory.getLogger(LicenseServerPinger.class);
	
	/**
	 * Stores in updateLicenseServerAvailable whether the ping answered with HTTP 200. Any other code
	 * or any exception stores false, and nothing is thrown to the caller.
	 */
	public static void sendPing(ConnectorContext container) {
		 String licenseServerUrl = container.getValue(Setting.updateTokenUrl);
	        
	        HttpURLConnection connection = null;
	        try {
	            // The path is appended verbatim, so updateTokenUrl is expected as a base address
	            // without a trailing slash. A null setting gives text with no protocol, which
	            // fails as MalformedURLException, an IOException, and stores false.
	            URL url = new URL(licenseServerUrl + "/license-allocation/licenseserver/ext/ping"); 
	            logger.debug("Sending ping request to '" + url.toString() + "'");
	            
	            connection = (HttpURLConnection) url.openConnection();
	            connection.setRequestMethod("GET");
	            
	            int responseCode = connection.getResponseCode();
	            logger.debug("Ping response: " + responseCode);
	            
	            container.setValue(Setting.updateLicenseServerAvailable, responseCode == 200);
	            
	        } catch (IOException e) {
	            logger.error("Error sending ping to license server: " + e.getMessage());
	            container.setValue(Setting.updateLicenseServerAvailable, false);
	        } catch (Exception e) {
	            logger.error("Unexpected error sending ping to license server: " + e.getMessage());
	            container.setValue(Setting.updateLicenseServerAvailable, false);
	        } finally {
	            // connection is still null when building the URL fails, hence the check.
	            if (connection != null) {
	                connection.disconnect();
	            }
	        }
	}

}
