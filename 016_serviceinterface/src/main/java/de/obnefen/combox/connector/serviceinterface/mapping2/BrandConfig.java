package de.obnefen.combox.connector.serviceinterface.mapping2;

import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.Connector;

/**
 * Brand specific configuration.
 */
class BrandConfig {

    /**
     * Encapsulate configuration accessible for all mappers. Here: brandId
     * 
     * @param user24code ConneR brand's user24Code to get the configuration for
     * @param config     generic config access
     * @return brand id configured or NULL if not configured
     */
    static String getBrandId(String user24code, Connector config) {
        // Only index 0 of the brand's configuration is consulted. The cast lets null through but
        // throws if a non-String value is stored.
        String brandId = (String) config.getConfig(Setting.brandSetting(user24code, 0));
        return brandId;
    }

    /**
     * Encapsulate configuration accessible for all mappers. Here: dealerId
     * 
     * @param user24code ConneR brand's user24Code to get the configuration for
     * @param config     generic config access
     * @return dealer id configured or NULL if not configured
     */
    static String getDealerId(String user24code, Connector config) {
        // This uses the same index-0 lookup as getBrandId, and the cast behaves the same way.
        String dealerId = (String) config.getConfig(Setting.dealerSetting(user24code, 0));
        return dealerId;
    }

    /**
     * Helper method to retrieve the customer's country code from the ConneR registration.
     * 
     * @param config generic config access
     * @return country code of the registration
     */
    static String getCountryCode(Connector config) {
        // The value is returned without a null check, and callers such as validateDealerAndCountry
        // handle null.
        return config.getValue(Setting.dmsInitialCountryCode);
    }
}
