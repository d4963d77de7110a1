package de.obnefen.combox.connector.update;

import de.obnefen.combox.connector.ConfigKeys;
import de.obnefen.combox.connector.ServiceContainer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseServerPinger {
	private final static Logger logger = LoggerFactory.getLogger(LicenseServerPinger.class);
	
	/**
	 * Stores in LICENSE_SERVER_AVAILABLE whether the ping answered with HTTP 200. Any other code
	 * or any exception stores false, and nothing is thrown to the caller.
	 */
	public static void sendPing(ServiceContainer container) {
		 String licenseServerUrl = container.getValue(ConfigKeys.LICENSE_SERVER_URL);
	        
	        HttpURLConnection connection = null;
	        try {
	            // A null URL setting gives "null/license-allocation/...". That is not a valid URL,
	            // so the value false is stored.
	            URL url = new URL(licenseServerUrl + "/license-allocation/licenseserver/ext/ping"); 
	            logger.debug("Sending ping request to '" + url.toString() + "'");
	            
	            connection = (HttpURLConnection) url.openConnection();
	            connection.setRequestMethod("GET");
	            
	            int responseCode = connection.getResponseCode();
	            logger.debug("Ping response: " + responseCode);
	            
	            container.setValue(ConfigKeys.LICENSE_SERVER_AVAILABLE, responseCode == 200);
	            
	        } catch (IOException e) {
	            logger.error("Error sending ping to license server: " + e.getMessage());
	            container.setValue(ConfigKeys.LICENSE_SERVER_AVAILABLE, false);
	        } catch (Exception e) {
	            logger.error("Unexpected error sending ping to license server: " + e.getMessage());
	            container.setValue(ConfigKeys.LICENSE_SERVER_AVAILABLE, false);
	        } finally {
	            // disconnect runs on every path, including failures.
	            if (connection != null) {
	                connection.disconnect();
	            }
	        }
	}

}
