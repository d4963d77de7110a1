/*
 * Resolves user24 market codes to Market constants and adds them to a service registration's
 * markets. Unknown codes are logged and skipped, and a null code array adds nothing.
 */
package de.obnefen.combox.support;

import de.obnefen.combox.connector.ServiceRegistration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarketLoader {
	private static final Logger logger = LoggerFactory.getLogger(MarketLoader.class);

	public static void addMarkets(String[] marketCodes, ServiceRegistration serviceDescriptor) {
		if (marketCodes != null) {
			for (String marketCode: marketCodes) {
				
				Market market = Market.getByUser24(marketCode);
				if (market == null) {
					logger.error("User24Market not found: " + marketCode);
				} else {
					serviceDescriptor.markets.add(market);
				}
			}
		}
	}
}
