/*
 * Keeps the per-brand DMS HTTP clients in step with the connector's settings. captureSnapshot and
 * captureProxySnapshot store the "dms." and proxy settings in static fields. applyChanges later
 * rereads them, and detectChanges labels each brand key, such as "AB.0", as ADDED, REMOVED or
 * MODIFIED. Each labelled key is passed to DmsHttpClient, which either builds a new client or
 * closes and rebuilds the one already registered. configureBrand and refreshBrand rebuild a single
 * brand's client directly, and every caller shares the same static state.
 */
package de.obnefen.combox.connector.crypto;

import de.obnefen.combox.connector.BrandRegistry;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.support.Brand;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DmsConfigManager {
	private final static Logger logger = LoggerFactory.getLogger(DmsConfigManager.class);
	/**
	 * Holds the last DMS settings seen, keyed by full setting name. It is null until
	 * captureSnapshot runs, and detectChanges reads it, so captureSnapshot must be called before
	 * the first applyChanges.
	 */
	private static Map<String,String> previousConfig;
	private static Map<String,String> previousProxyConfig = Collections.emptyMap();
	/**
	 * Holds the connection-reuse flag from the last snapshot. detectChanges calls equals on it, so
	 * captureSnapshot must set it first, and a change in the flag marks every brand key MODIFIED.
	 */
	private static Boolean previousConnectionReuse;
	/**
	 * String.split takes a regex, so the dot is escaped; a bare "." would match every character
	 * and leave no segments.
	 */
	private static final String DOT_REGEX = "\\.";
	public static final Object LOCK = new Object();

	/**
	 * Checks slots 0 and 1 of each combined brand. When "dms.<code>.<i>.type" starts with the
	 * given type, "<code>.<i>" is collected, so one brand can add up to two keys. Example: code
	 * "AB" with "dms.AB.1.type" set to "Xyz" and type "X" gives "AB.1". Unset settings are
	 * skipped.
	 */
	public static Set<String> collectKeysByType(String type, ConnectorContext connector) {
		Set<String> ret = new HashSet<String>();
		for (Brand combinedBrand : BrandRegistry.getCombinedBrands(connector)) {
			for (int i = 0; i <= 1; i++) {
				String setting = connector.getSetting(new Setting<>("dms." + combinedBrand.user24Code() + "." + i + ".type", String.class));
				if (setting != null && setting.startsWith(type)) {
					ret.add(combinedBrand.user24Code() + "." + i);
				}
			}
		}
		return ret;
	}

    /**
     * Records the baseline that the next detectChanges compares against. detectChanges also calls
     * this itself after every comparison that doesn't return early on a reuse-flag change.
     */
    public static void captureSnapshot(ConnectorContext context) {
		previousConfig = readDmsSettings(context);
		previousConnectionReuse = context.getSetting(Setting.dmsConnectionReuse);
	}

  /**
   * Until this runs, the proxy snapshot is empty, so any proxy type, user, password, PAC URL,
   * host or port that is set counts as changed.
   */
  public static void captureProxySnapshot(ConnectorContext context) {
    previousProxyConfig = readProxySettings(context);
  }

	/**
	 * An ADDED key gets a new single-brand DmsHttpClient, whose constructor registers it in the
	 * static maps. MODIFIED and REMOVED keys go to the registered client's reconfigure, which
	 * closes the client and rebuilds it only for MODIFIED. A missing client or a
	 * ConnectorException is logged for that key only, so the remaining keys are still processed.
	 */
	public static void applyChanges(ConnectorContext context) {
		Set<Entry<String, ConfigChange>> changes = detectChanges(context).entrySet();
		for (Entry<String, ConfigChange> httpConfig : changes) {
			try {
				if (httpConfig.getValue() == ConfigChange.ADDED) {
					Set<String> config = new HashSet<String>();
					config.add(httpConfig.getKey());
					new DmsHttpClient(context, config);
				} else {
					DmsHttpClient client = DmsHttpClient.findClient(httpConfig.getKey());
					if (client != null) {
						client.reconfigure(httpConfig, null);
					} else {
						throw new ConnectorException("No dmsClient found");
					}
				}
			} catch (ConnectorException e) {
				logger.error("Error while reconfigurating httpClient for {}", httpConfig.getKey(), e);
			}
		}
	}

	/**
	 * Den gegebenen HttpClient mittels des aktuellen Proxy-Settings (de)aktivieren
	 *
	 * @param brand  brand key
	 * @param enable proxy flag
	 */
	public static void configureBrand(String brand, boolean enable, ConnectorContext context) {
		// The flag is passed as the string "true" or "false". createClient compares it with "true"
		// in place of the brand's "dms.<brand>.proxy" setting.
		String proxyEnabled = String.valueOf(enable);

        // finde oder erzeuge client
		DmsHttpClient client = DmsHttpClient.findClient(brand);
		// If no client is registered, a single-brand client is built with the override. Otherwise
		// the existing client is closed and rebuilt as MODIFIED with the override.
		if (client == null) {
			Set<String> config = new HashSet<String>();
			config.add(brand);
			new DmsHttpClient(context, brand, proxyEnabled);
		} else {
			// The one-entry map exists only to obtain a Map.Entry, which is the form reconfigure
			// accepts.
			Map<String, ConfigChange> map = new HashMap<String, ConfigChange>();
			map.put(brand, ConfigChange.MODIFIED);
			client.reconfigure(map.entrySet().iterator().next(), proxyEnabled);
		}
	}

	/**
	 * DMS Client des Brands aktualisieren
	 *
	 * @param brand brand key
	 */
	public static void refreshBrand(String brand, ConnectorContext context) {
		// A present "dms.<brand>.brand" setting means the brand is still configured, so its
		// registered client is rebuilt with the proxy flag read from settings. If no client is
		// registered, nothing happens. An absent setting closes the client and aborts its pending
		// posts.
		String b = context.getSetting(new Setting<>("dms." + brand + ".brand", String.class));
		if (b != null) {
			DmsHttpClient client = DmsHttpClient.findClient(brand);
			if (client != null) {
				Map<String, ConfigChange> map = new HashMap<String, ConfigChange>();
				map.put(brand, ConfigChange.MODIFIED);
				client.reconfigure(map.entrySet().iterator().next(), null);
			}
		} else {
			DmsHttpClient.removeClient(brand);
		}
	}

	/**
	 * Joins all headers as "Name: 'value'" pairs separated by " / ". The text is built only when
	 * debug logging is on but is written at trace level, so it appears only when trace logging is
	 * enabled.
	 */
	public static void logResponseHeaders(HttpResponse response) {
		if (response == null) {
			logger.debug("HttpResponse == null! Cannot log response header.");
			return;
		}
    if (logger.isDebugEnabled()) {
      StringBuilder pooledConnectionInfo = new StringBuilder();
      Header[] allHeaders = response.getAllHeaders();
      for (Header header : allHeaders) {
        if (pooledConnectionInfo.length() > 0) {
          pooledConnectionInfo.append(" / ");
        }
        pooledConnectionInfo.append(header.getName()).append(": '").append(header.getValue()).append("'");
      }
      logger.trace("Response Header [{}]", pooledConnectionInfo.toString());
    }
  }

	/**
	 * Keeps only "dms." properties whose second segment is a known brand code. For example,
	 * "dms.AB.0.x" is kept when "AB" is a brand code. Arrays.binarySearch needs getAllBrandCodes
	 * to return an ascending array, or codes that are present can go unfound. Keys and values are
	 * cast to String.
	 */
	private static Map<String, String> readDmsSettings(ConnectorContext context) {
		Map<String, String> ret = new HashMap<String, String>();

		Map<Object, Object> settings = context.getProperties();
        String[] brandCodes = BrandRegistry.getAllBrandCodes(context);

		for (Entry<Object, Object> setting : settings.entrySet()) {
			if (((String) setting.getKey()).startsWith("dms.")) {
				String[] splits = ((String) setting.getKey()).split(DOT_REGEX);
				if (splits.length > 1 && Arrays.binarySearch(brandCodes, splits[1]) > -1) {
					ret.put((String) setting.getKey(), (String) setting.getValue());
				}
			}
		}
		return ret;
	}

  /**
   * Collects "connector.internet.proxy." properties that have at least one segment after the
   * prefix. Values are trimmed to null, so a blank value counts the same as an unset one, matching
   * how detectChanges trims the current values.
   */
  private static Map<String, String> readProxySettings(ConnectorContext context) {
    Map<String, String> ret = new HashMap<String, String>();

    Map<Object, Object> settings = context.getProperties();

    for (Entry<Object, Object> setting : settings.entrySet()) {
      if (((String) setting.getKey()).startsWith("connector.internet.proxy.") && ((String) setting.getKey()).split(DOT_REGEX).length > 3) {
        ret.put((String) setting.getKey(), StringUtils.trimToNull((String) setting.getValue()));
      }
    }
    return ret;
  }

	/**
	 * Ermittelt die geänderten DMS-Client-Konfigurationen.
	 *
	 * @param context connector context
	 *
	 * @return changed brand keys
	 */
	private static Map<String, ConfigChange> detectChanges(ConnectorContext context) {
		// The settings are reread on each call, and both the old and new maps are reduced to brand
		// keys before the kind of change is chosen.
		Map<String, String> newConfig = readDmsSettings(context);
		Set<String> newConfigBrands = extractBrandKeys(newConfig);
		Set<String> oldConfigBrands = extractBrandKeys(previousConfig);
		// A changed connection-reuse flag must reach every client, so all current brand keys come
		// back MODIFIED at once. On this path only the flag is re-recorded; the DMS and proxy
		// snapshots stay as they were for the next call.
		Boolean connectionReuse = context.getSetting(Setting.dmsConnectionReuse);
		if (!previousConnectionReuse.equals(connectionReuse)) {
			previousConnectionReuse = connectionReuse; // && Http Client wieder neu aufsetzen
			Map<String, ConfigChange> ret = new HashMap<String, ConfigChange>();
			for (String brandKey : newConfigBrands) {
				ret.put(brandKey, ConfigChange.MODIFIED);
			}
			return ret;
		}
		Map<String, ConfigChange> ret;
        // The number of brand keys picks the mode. More keys reports only the new ones as ADDED,
        // fewer reports only the vanished ones as REMOVED, and an equal count compares setting
        // values. Example: old {AB.0} and new {AB.0, AB.1} give {AB.1: ADDED}.
        if (newConfigBrands.size() > oldConfigBrands.size()) {
            ret = collectChanges(newConfigBrands, oldConfigBrands, ConfigChange.ADDED);
        } else if (oldConfigBrands.size() > newConfigBrands.size()) {
            ret = collectChanges(oldConfigBrands, newConfigBrands, ConfigChange.REMOVED);
        } else {
            ret = diffConfigs(newConfig, previousConfig);
        }
		// The DMS baseline is refreshed before returning, so the same difference isn't reported
		// twice.
		captureSnapshot(context);

		if (logger.isDebugEnabled()) {
			for (String brandKey : ret.keySet()) {
				logger.debug("Changed DMS configuration: " + brandKey + " (" + ret.get(brandKey) + ")");
			}
		}
		// When DMS changes are found, the proxy check is skipped and its snapshot isn't refreshed,
		// so a proxy change made at the same time is reported on the next call.
		if (ret.size() > 0) {
			return ret;
		}

    String proxyUserKey = Setting.proxyUser.getName();
    String proxyPasswordKey = Setting.proxyPassword.getName();
    String proxyTypeKey = Setting.proxyType.getName();
    String proxyPacUrlKey = Setting.proxyPacUrl.getName();
    String proxyHostKey = Setting.proxyHost.getName();
    String proxyPortKey = Setting.proxyPort.getName();
    // Snapshot values were trimmed to null when captured. The current values are trimmed the same
    // way, so whitespace-only values compare as unset.
    String prevProxyType = previousProxyConfig.get(proxyTypeKey);
    String prevProxyUser = previousProxyConfig.get(proxyUserKey);
    String prevProxyPass = previousProxyConfig.get(proxyPasswordKey);
    String prevProxyPacUrlKey = previousProxyConfig.get(proxyPacUrlKey);
    String prevProxyHost = previousProxyConfig.get(proxyHostKey);
    String prevProxyPort = previousProxyConfig.get(proxyPortKey);
    String currProxyType = StringUtils.trimToNull((String) context.getProperties().get(proxyTypeKey));
    String currProxyUser = StringUtils.trimToNull((String) context.getProperties().get(proxyUserKey));
    String currProxyPass = StringUtils.trimToNull((String) context.getProperties().get(proxyPasswordKey));
    String currProxyPacUrl = StringUtils.trimToNull((String) context.getProperties().get(proxyPacUrlKey));
    String currProxyHost = StringUtils.trimToNull((String) context.getProperties().get(proxyHostKey));
    String currProxyPort = StringUtils.trimToNull((String) context.getProperties().get(proxyPortKey));
    // Each pair is tested in both directions, so a value that appears, disappears or changes all
    // count. Any proxy difference marks every current brand key MODIFIED.
    if ((prevProxyType != null && !prevProxyType.equals(currProxyType))
       || (currProxyType != null && !currProxyType.equals(prevProxyType))
       || (prevProxyUser != null && !prevProxyUser.equals(currProxyUser))
       || (currProxyUser != null && !currProxyUser.equals(prevProxyUser))
       || (prevProxyPass != null && !prevProxyPass.equals(currProxyPass))
       || (currProxyPass != null && !currProxyPass.equals(prevProxyPass))
       || (prevProxyPacUrlKey != null && !prevProxyPacUrlKey.equals(currProxyPacUrl))
       || (currProxyPacUrl != null && !currProxyPacUrl.equals(prevProxyPacUrlKey))
       || (prevProxyHost != null && !prevProxyHost.equals(currProxyHost))
       || (currProxyHost != null && !currProxyHost.equals(prevProxyHost))
       || (prevProxyPort != null && !prevProxyPort.equals(currProxyPort))
       || (currProxyPort != null && !currProxyPort.equals(prevProxyPort))) {
      for (String brandKey : newConfigBrands) {
        ret.put(brandKey, ConfigChange.MODIFIED);
      }
    }
    // The proxy baseline is refreshed only on this path, which is reached after the DMS settings
    // showed no change.
    captureProxySnapshot(context);


		return ret;
	}

	/**
	 * Marks a brand key MODIFIED when one of its settings has a new value or is new. Settings
	 * without a numeric third segment, such as "dms.AB.brand", have no brand key and are ignored.
	 * Settings present only in the old map are not examined. More than one changed key is logged
	 * as an error, but all of them are still returned.
	 */
	private static Map<String, ConfigChange> diffConfigs(Map<String, String> newConfig, Map<String, String> oldConfig) {
		Map<String, ConfigChange> ret = new HashMap<String, ConfigChange>();
		Set<String> oldkeys = oldConfig.keySet();
		for (String newkey : newConfig.keySet()) {
			if (oldkeys.contains(newkey)) {
				if (brandOf(newkey) != null && !newConfig.get(newkey).equals(oldConfig.get(newkey))) {
					ret.put(brandOf(newkey), ConfigChange.MODIFIED);
				}
			} else {
				if (brandOf(newkey) != null) {
					ret.put(brandOf(newkey), ConfigChange.MODIFIED);
				}
			}
		}
		if (ret.size() > 1) {
			logger.error("Expected 1 changed DMS configuration but found: " + ret.size());
		}
		logger.info("Changed DMS configuration found: " + ret.size());
		return ret;
	}

	/**
	 * Returns every key of aset that is missing from zset, tagged with the given change. A count
	 * other than one is logged as an error, and the map is still returned as found, possibly
	 * empty.
	 */
	private static Map<String, ConfigChange> collectChanges(Set<String> aset, Set<String> zset, ConfigChange change) {
		Map<String, ConfigChange> ret = new HashMap<String, ConfigChange>();
		for (String brandKey : aset) {
			if (!zset.contains(brandKey)) {
				ret.put(brandKey, change);
			}
		}
		if (ret.size() != 1) {
			logger.error("Expected 1 changed DMS configuration but found: " + ret.size());
		}
		return ret;
	}

	/**
	 * Reduces setting names to the distinct brand keys they belong to. For example, "dms.AB.0.x"
	 * and "dms.AB.0.y" give the single key "AB.0".
	 */
	private static Set<String> extractBrandKeys(Map<String, String> config) {
		Set<String> ret = new HashSet<String>();
		for (String key : config.keySet()) {
			String brand = brandOf(key);
			if (brand != null) {
				ret.add(brand);
			}
		}
		return ret;
	}

	/**
	 * The third segment must be numeric: "dms.AB.12.x" gives "AB.12", while "dms.AB.brand" or a
	 * key with fewer than three segments gives null. isNumeric rejects an empty segment, so
	 * "dms.AB..x" also gives null.
	 */
	private static String brandOf(String settingKey) {
		String[] splits = settingKey.split(DOT_REGEX);
		if (splits.length > 2 && StringUtils.isNumeric(splits[2])) {
			return splits[1] + "." + splits[2];
		} else {
			return null;
		}
	}
}
