package de.obnefen.combox.connector.dmsvw;

import de.obnefen.combox.connector.ConfigKeys;
import de.obnefen.combox.connector.ConnectorContext;

import java.util.Locale;

/**
 * Abstract base class for classes involved in communication with the DMS. Gives access to the connector context.
 */
public abstract class DmsContextBase {

    /**
     * Reference to the configuration context.
     */
    private ConnectorContext connector;

    /**
     * Provides the basic data for communication with the DMS.
     *
     * @param connector
     *        the configuration context
     */
    public DmsContextBase(final ConnectorContext connector) {
        this.connector = connector;
    }

    /**
     * Language of the configured locale.
     */
    protected String getLanguage2() {
        // The LOCALE setting must hold a Locale. For Locale.GERMANY this returns "de".
        return ((Locale) this.connector.getSetting(ConfigKeys.LOCALE)).getLanguage();
    }

    /**
     * Request parameters take priority over the configured COUNTRY_CODE. When parameters exist,
     * their location must be non-null, or reading countryCode3 throws a NullPointerException.
     */
    protected String getCountryCode() {
        // We use the country code from parameters (location data) and only if
        // parameters are empty use then the configuration setting.
        if (this.connector.getRequestContext().getParameters() != null
            && this.connector.getRequestContext().getParameters().getLocation().countryCode3 != null) {
            return this.connector.getRequestContext().getParameters().getLocation().countryCode3;
        }
        return (String) this.connector.getSetting(ConfigKeys.COUNTRY_CODE);
    }
}
