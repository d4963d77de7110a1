package de.obnefen.combox.connector.configuration;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.ConnectorType;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.configuration.handler.AbstractSettingsHandler;
import de.obnefen.combox.connector.configuration.handler.ConnectorHandler;
import de.obnefen.combox.connector.configuration.message.Connector;
import de.obnefen.combox.connector.configuration.message.SpecificDmsBB;
import de.obnefen.combox.connector.configuration.message.SpecificObnefen;
import de.obnefen.combox.connector.configuration.message.SpecificPass20;
import de.obnefen.combox.connector.configuration.message.SpecificPass22;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds Connector views from the per-dealer settings stored under "dms.<dealerId>." keys.
 */
public class ConnectorConfigLoader {
	private static final Logger logger = LoggerFactory.getLogger(ConnectorConfigLoader.class);

    /**
     * Each loadConnector call replaces this. getConnectCheckItem reads it, so
     * createDefaultConnector picks up the dealer loaded last, or only the general value if nothing
     * has been loaded yet.
     */
    private DmsSettings dmsSettings;	// current loaded dealer connector settings
	private ConnectorContext settings;

	public ConnectorConfigLoader(ConnectorContext settings) {
        this.settings = settings;
	}

	/**
	 * Returns null unless both brand and type are stored. The type is upper-cased for valueOf, and
	 * a name that matches no ConnectorType throws IllegalArgumentException.
	 */
	public Connector loadConnector(String dealerId) {
        Connector connector = null;

        // load the settings of this connector
		dmsSettings = new DmsSettings(settings, dealerId);

		String brand = dmsSettings.getValue(String.class, "brand");
		String type = dmsSettings.getValue(String.class, "type");
		if (brand != null && type != null) {
			connector = new Connector();
			connector.brand = brand;
            connector.type = ConnectorType.valueOf(type.toUpperCase());
        	connector.id = dealerId;
            Boolean proxy = dmsSettings.getValue(Boolean.class, "proxy");
            // A missing proxy setting counts as false.
            connector.proxy = proxy == null ? false : proxy;

			// Every DMS section is filled; the url only goes to the
            // section of the selected DMS type.

			// common
			final String url = dmsSettings.getValue(String.class, "url");
			final String dealer = dmsSettings.getValue(String.class, "dealer");
			// The url checks compare the resolved connector type with each kind. The
			// same url goes to both PASS sections when the type is either PASS20 or PASS22.
			final boolean specificPassNeedsUrl = connector.type == ConnectorType.PASS20
				 				|| connector.type == ConnectorType.PASS22;

			// DMSBB
			connector.dmsbb = new SpecificDmsBB();
			connector.dmsbb.url = connector.type == ConnectorType.DMSBB ? url : null;
			connector.dmsbb.dealer = dealer;
			connector.dmsbb.region = dmsSettings.getValue(String.class, "region");
			connector.dmsbb.connectCheckItem = getConnectCheckItem();
            connector.dmsbb.connectCheckItemVisible = getConnectCheckItemVisible();
			connector.dmsbb.orderCategory = getOrderCategory(brand);

			// OBNEFEN
			connector.obnefen = new SpecificObnefen();
			connector.obnefen.url = connector.type == ConnectorType.OBNEFEN ? url : null;
			String user = dmsSettings.getValue(String.class, "user");
			connector.obnefen.user = StringUtils.isEmpty(user) ? "" : user;
			// Only the presence of a password is revealed. A missing or empty one gives "", and
			// any other gives the same fixed-length mask.
			connector.obnefen.password = StringUtils.isEmpty(dmsSettings.getSensitiveValue(String.class, "password")) ? "" : AbstractSettingsHandler.MASKED_PASSWORD;	// masked, the real password is never handed out
			connector.obnefen.dealer = dealer;
			Integer headerQty = dmsSettings.getValue(Integer.class, "headerQty");
			// A missing header count becomes 0.
			connector.obnefen.headerQty = (headerQty != null ? headerQty : 0);
			connector.obnefen.header1 = dmsSettings.getValue(String.class, "header1");
			connector.obnefen.header2 = dmsSettings.getValue(String.class, "header2");
			connector.obnefen.header3 = dmsSettings.getValue(String.class, "header3");
			connector.obnefen.header4 = dmsSettings.getValue(String.class, "header4");
			connector.obnefen.header5 = dmsSettings.getValue(String.class, "header5");

			// PASS20
			connector.pass20 = new SpecificPass20();
			connector.pass20.url = specificPassNeedsUrl ? url : null;
			connector.pass20.dealer = dealer;
			connector.pass20.market = dmsSettings.getValue(String.class, "market");
			connector.pass20.language = dmsSettings.getValue(String.class, "language");
			connector.pass20.userId = dmsSettings.getValue(String.class, "userId");
			connector.pass20.onlineDiscount = dmsSettings.getValue(Boolean.class, "onlineDiscount");

			// PASS22
			connector.pass22 = new SpecificPass22();
			connector.pass22.url = specificPassNeedsUrl ? url : null;
			connector.pass22.dealer = dealer;
			connector.pass22.market = dmsSettings.getValue(String.class, "market");
			connector.pass22.language = dmsSettings.getValue(String.class, "language");
			connector.pass22.userId = dmsSettings.getValue(String.class, "userId");
			connector.pass22.printout = dmsSettings.getValue(Integer.class, "printout");
			connector.pass22.onlineDiscount = dmsSettings.getValue(Boolean.class, "onlineDiscount");
		}
		return connector;
	}

	/**
	 * Create a default/empty connector for a brand.
	 */
	public Connector createDefaultConnector(Brand brand, int connectorNum) {
		Connector connector = new Connector();
		// The id is the brand code, a dot and the number. For example, code AB with connector 2
		// gives "AB.2".
		connector.id = brand.user24Code() + "." + connectorNum;
		connector.brand = brand.user24Code();
		connector.proxy = false;

		// DMSBB
		connector.dmsbb = new SpecificDmsBB();
		connector.dmsbb.connectCheckItem = getConnectCheckItem();
        connector.dmsbb.connectCheckItemVisible = getConnectCheckItemVisible();
        connector.dmsbb.orderCategory = getOrderCategory(brand.user24Code());
		connector.pass20 = new SpecificPass20();
		connector.pass22 = new SpecificPass22();

		// OBNEFEN
		connector.obnefen = new SpecificObnefen();

        // only set urls for first connector
        if (connectorNum == 0) {
			// Connectors other than number 0 keep null urls in every section.
			connector.dmsbb.url = ConnectorHandler.dmsbbUrl;
			connector.pass20.url = ConnectorHandler.pass20Url;
			connector.pass22.url = ConnectorHandler.pass20Url;
			connector.obnefen.url = ConnectorHandler.obnefenUrl;
        }

		switch (brand) {
			case VOLKSWAGEN:
			case FAW_VOLKSWAGEN:
			case SAIC_VW:
			case SKODA:
			case AUDI:
			case SEAT:
			case PORSCHE:
			case PORSCHE_CLASSIC:
			case SAIC_SKODA:
			case VOLKSWAGEN_TRUCKS_AND_BUSES:
                // For these brands the first connector is DMSBB and all later ones are OBNEFEN. The
                // BMW brands get PASS20 whatever the number, and every other brand gets OBNEFEN.
                if (connectorNum == 0) {
		        	connector.type = ConnectorType.DMSBB;
                } else {
            		connector.type = ConnectorType.OBNEFEN;
		        }
                break;
            case BMW:
            case MINI:
            case BMW_MOTORRAD:
                connector.type = ConnectorType.PASS20;
                break;
			default:
				connector.type = ConnectorType.OBNEFEN;
				break;
		}
		logger.trace("proposed connector {} for brand {}", connector.type, brand);

		return connector;
	}

	/**
	 * Clear all dealer settings.
	 */
	public void clearDealerSettings(String dealerId) {
		Map<String, String> settingsMap = this.settings.getSettingsMap();
		Map<Setting<?>, Object> resetSettings = new HashMap<>();
		for (Entry<String, String> entry : settingsMap.entrySet()) {
			String key = entry.getKey();
			// The trailing dot keeps dealer "1" from matching keys of dealer "12", such as
			// "dms.12.url".
			if (key.startsWith("dms." + dealerId + ".")) {
                // Each matching key is put with a null value, and all of them go in one
                // putSettings call.
                resetSettings.put(new Setting(key, Object.class), null);
			}
		}
		this.settings.applySettings(resetSettings);
	}

	/**
	 * Clear all brand settings.
	 */
	public void clearBrandSettings(Brand brand) {
		Map<String, String> settingsMap = this.settings.getSettingsMap();
		Map<Setting<?>, Object> resetSettings = new HashMap<>();
		for (Entry<String, String> entry : settingsMap.entrySet()) {
			String key = entry.getKey();
			// With ids built as "<code>.<n>", this prefix matches the keys of every connector of
			// the brand. For example, "dms.AB." covers "dms.AB.0.url" and "dms.AB.1.url".
			if (key.startsWith("dms." + brand.user24Code() + ".")) {
                resetSettings.put(new Setting(key, Object.class), null);
			}
		}
		this.settings.applySettings(resetSettings);
	}

	/**
	 * Get order category of the brand's first connector, general in that order.
	 */
    private String getOrderCategory(String brand) {
        // first check for connector specific (only first connector supported), then general
        final String connectorOc = (String) settings.getValue(Setting.orderCategoriesSetting(brand, 0));
        if (connectorOc != null) {
            return connectorOc;
        }
        return settings.getValue(Setting.dmsBbDefaultOrderCategory);
	}

	/**
	 * Get connectivity-check.item setting of dealer connector, general in that order.
	 */
    private String getConnectCheckItem() {
        String dealerConnectCheckItem = null;
		if (dmsSettings != null) {
			dealerConnectCheckItem = dmsSettings.getValue(String.class, "connectivity-check.item");
		}
        // The loaded dealer's value wins over the general default.
        return dealerConnectCheckItem != null ? dealerConnectCheckItem : settings.getValue(Setting.dmsBbConnectivityCheckItem);
	}

	/**
	 * Get the general setting whether the connectivity check item is visible.
	 */
    private Boolean getConnectCheckItemVisible() {
        return settings.getValue(Setting.dmsBbConnectivityCheckItemVisible);
	}
}
