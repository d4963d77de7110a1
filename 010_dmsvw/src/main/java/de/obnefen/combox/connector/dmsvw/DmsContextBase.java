package de.obnefen.combox.connector.dmsvw;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;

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
    protected String getLanguage() {
        // The LOCALE setting must hold a Locale. For Locale.GERMANY this returns "de".
        return (this.connector.getSetting(Setting.connectorLocale)).getLanguage();
    }

    /**
     * The configured country code. The container hands no per-request location (request
     * parameters) to the plugins, so the setting is the only source.
     */
    protected String getCountryCode() {
        return this.connector.getSetting(Setting.dmsInitialCountryCode);
    }
}
