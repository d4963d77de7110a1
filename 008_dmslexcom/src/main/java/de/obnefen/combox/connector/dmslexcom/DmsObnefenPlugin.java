/*
 * Registers itself as the DmsConnector service and forwards each DMS operation to one of five
 * protocol implementations that share a single DmsHttpSender. For each DMS URL, resolveProtocol
 * picks the implementation by probing 3.1, 3.0, 2.x and then 1.0, and caches the one that answers,
 * with its version, in synchronized maps keyed by URL. Most operations copy the configured dealer
 * into the request before delegating. After a successful call, recordFallbackVersion pins version
 * 1.0 for URLs where detection found nothing. init must run first, since it creates the sender and
 * the protocol objects.
 */
package de.obnefen.combox.connector.dmslexcom;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.ConnectorProtocol;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.PluginCategory;
import de.obnefen.combox.connector.PluginInfo;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.crypto.DmsConfigManager;
import de.obnefen.combox.connector.dmslexcom.message.v_1_0.DmsObnefenProtocol10;
import de.obnefen.combox.connector.dmslexcom.message.v_2_0.DmsObnefenProtocol20;
import de.obnefen.combox.connector.dmslexcom.message.v_2_1.DmsObnefenProtocol21;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.DmsObnefenProtocol30;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.DmsObnefenProtocol31;
import de.obnefen.combox.connector.dms.DmsConnector;
import de.obnefen.combox.connector.dms.DmsObnefenConfig;
import de.obnefen.combox.connector.message.DmsCommands;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.CustomerLookup;
import de.obnefen.combox.connector.message.OrderResult;
import de.obnefen.combox.connector.message.OrderDetail;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.OrderEditRequest;
import de.obnefen.combox.connector.message.OrderUpdateResponse;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PluginInfo(version = 1)
public class DmsObnefenPlugin implements Plugin, ConnectorProtocol, DmsConnector {

	private static final Logger LOG = LoggerFactory.getLogger(DmsObnefenPlugin.class);

	private DmsHttpSender sender;
	private ConnectorContext context;

	private DmsConnector protocol10;
	private DmsConnector protocol20;
	private DmsConnector protocol21;
	private DmsConnector protocol30;
	private DmsConnector protocol31;

	/**
	 * Chosen protocol implementation per DMS URL; an entry here lets resolveProtocol skip probing.
	 */
	private Map<String, DmsConnector> serviceByUrl = Collections.synchronizedMap(new HashMap<String, DmsConnector>());
	/**
	 * Detected version per URL, used to fill protocolVersion in a config that arrives without one.
	 */
	private Map<String, DmsProtocolVersion> versionByUrl = Collections.synchronizedMap(new HashMap<String, DmsProtocolVersion>());
	/**
	 * Holds true for URLs whose version was pinned to 1.0 by recordFallbackVersion rather than by
	 * a probe; copied into isProtocolVersionDeduced on cache hits.
	 */
	private Map<String, Boolean> fallbackByUrl = Collections.synchronizedMap(new HashMap<String, Boolean>());

	/**
	 * Builds the sender from the header keys collected for type "obnefen", then builds every
	 * protocol around that sender. On ConnectorException it returns an empty set, so no service is
	 * registered and the fields stay unset.
	 */
	public Set<ServiceRegistration> init(ConnectorContext _context) {
		this.context = _context;
		try {
			Set<String> allowedHeaders = DmsConfigManager.collectKeysByType("obnefen", this.context);
			this.sender = new DmsHttpSender(this.context, allowedHeaders);
			this.protocol10 = new DmsObnefenProtocol10(this.context, sender);
			this.protocol20 = new DmsObnefenProtocol20(this.context, sender);
			this.protocol21 = new DmsObnefenProtocol21(this.context, sender);
			this.protocol30 = new DmsObnefenProtocol30(this.context, sender);
			this.protocol31 = new DmsObnefenProtocol31(this.context, sender);

			Set<ServiceRegistration> registrations = new HashSet<>(2);
			ServiceRegistration registration = new ServiceRegistration();
			registration.serviceInterface = DmsConnector.class;
			registration.service = this;
			registrations.add(registration);
			return Collections.unmodifiableSet(registrations);
		} catch (final ConnectorException ex) {
			DmsObnefenPlugin.LOG.error("DmsObneFen will not be available"); //$NON-NLS-1$
			return Collections.emptySet();
		}
	}

	public void afterInitialization() {
	}

	public void settingsChanged() {
	}

	public void statusChanged() {
	}

	public void shutdown(boolean restart) {
	}

	public PluginCategory getCategory() {
		return PluginCategory.DMS;
	}

	@Override
	public void checkAvailability(DmsObnefenConfig context) {
		resolveProtocol(context).checkAvailability(context);
	}

	@Override
	public DmsCommands commandsAvailable(final DmsObnefenConfig context) {
		return resolveProtocol(context).commandsAvailable(context);
	}

	@Override
	public StockResponse stockInformation(final StockRequest _request, final DmsObnefenConfig context) {
		final DmsConnector service = resolveProtocol(context);
		// A dealer configured on the connector overrides whatever dealerId the caller put into the
		// request.
		if (!StringUtils.isBlank(context.dealer)) {
			_request.dealerId = context.dealer;
		}
		// A blank country falls back to the dmsInitialCountryCode setting; a country the caller
		// supplied is kept.
		if (StringUtils.isBlank(_request.countryISO3)) {
			_request.countryISO3 = this.context.getSetting(Setting.dmsInitialCountryCode);
		}

		StockResponse result = service.stockInformation(_request, context);
		// Runs only after the delegate returned without throwing, so a URL is pinned to 1.0 only
		// on a request that worked.
		recordFallbackVersion(context);

		return result;
	}

	@Override
	public OrderListResponse listOrders(final VehicleRequest _request, final DmsObnefenConfig context) {
		final DmsConnector service = resolveProtocol(context);
		if (!StringUtils.isBlank(context.dealer)) {
			_request.dealerId = context.dealer;
		}

		OrderListResponse result = service.listOrders(_request, context);
		recordFallbackVersion(context);

		return result;
	}

	@Override
	public OrderDetail getOrder(final String _orderId, final DmsObnefenConfig context) {
		final DmsConnector service = resolveProtocol(context);

		OrderDetail result = service.getOrder(_orderId, context);
		recordFallbackVersion(context);

		return result;
	}

	@Override
	public OrderResult createOrder(final CustomerLookup _request, final DmsObnefenConfig context) {
		final DmsConnector service = resolveProtocol(context);
		if (!StringUtils.isBlank(context.dealer)) {
			_request.dealerId = context.dealer;
		}

		OrderResult result = service.createOrder(_request, context);
		recordFallbackVersion(context);

		return result;
	}

	@Override
	public OrderResponse appendOrder(final OrderRequest _request, final DmsObnefenConfig context) {
		final DmsConnector service = resolveProtocol(context);
		if (!StringUtils.isBlank(context.dealer)) {
			_request.dealerId = context.dealer;
		}

		OrderResponse result = service.appendOrder(_request, context);
		recordFallbackVersion(context);

		return result;
	}

	@Override
	public OrderUpdateResponse submitOrder(final OrderEditRequest _request, final DmsObnefenConfig context) {
		final DmsConnector service = resolveProtocol(context);
		if (!StringUtils.isBlank(context.dealer)) {
			_request.dealerId = context.dealer;
		}

		return service.submitOrder(_request, context);
	}

	/**
	 * Returns the implementation for context.url and, as a side effect, fills
	 * context.protocolVersion and possibly isProtocolVersionDeduced. The cache is tried first,
	 * then live probes from newest to oldest. Any exception, including the missing-URL case, is
	 * wrapped in a ConnectorException naming the brand.
	 */
	private DmsConnector resolveProtocol(DmsObnefenConfig context) {
		try {
			if (null == context.url) {
				LOG.warn("{}: No DMS URL configured", context.brand);
				throw new ConnectorException(context.brand + ": No DMS URL configured");
			}

			// isDmsConfigTest (forced detection) skips the cache and always probes.
			if (!context.isDmsConfigTest) {
				// A cache hit returns at once only if a version name can be supplied; with no
				// version known for the URL, control falls through to probing even though a
				// service is cached.
				DmsConnector service = serviceByUrl.get(context.url);
				if (null != service) {
					if (null != fallbackByUrl.get(context.url)) {
						context.isProtocolVersionDeduced = fallbackByUrl.get(context.url);
					}
					if (StringUtils.isNotBlank(context.protocolVersion)) {
						if (this.context.getSetting(Setting.dmsVerboseLogging)) {
							LOG.debug("{}: DMS protocol version already set to {} in DmsObnefenConfig. Returning {}", context.brand.name(), context.protocolVersion, service.getClass().getSimpleName());
						}

						return service;
					}

					// A config arriving without a version gets the cached one, e.g. "3.0" for a
					// URL whose earlier probe succeeded with protocol30.
					String versionName = versionNameFor(context.url);
					if (null != versionName) {
						context.protocolVersion = versionName;
						LOG.debug("{}: Setting DMS protocol version to {} in DmsObnefenConfig. Returning {}", context.brand.name(), context.protocolVersion, service.getClass().getSimpleName());

						return service;
					}
				}
			}

			LOG.debug("{}: Determining DMS protocol version in order to determine DmsObnefenProtocolService ...", context.brand.name());

			// probe from the newest protocol version down to 1.0
			try {
				// Each probe is expected to leave the detected version in context.protocolVersion,
				// which is then mapped to an enum value and cached together with the service.
				this.protocol31.checkAvailability(context);
				this.versionByUrl.put(context.url, DmsProtocolVersion.getObneFenVersion(context.protocolVersion));
				this.serviceByUrl.put(context.url, this.protocol31);

				return this.protocol31;
			} catch (ConnectorException v31Error) {
				LOG.debug("{}: Check for protocol version 3.1 failed with: {}", context.brand.name(), v31Error.getClass().getSimpleName());

				try {
					this.protocol30.checkAvailability(context);
					this.versionByUrl.put(context.url, DmsProtocolVersion.getObneFenVersion(context.protocolVersion));
					this.serviceByUrl.put(context.url, this.protocol30);

					return this.protocol30;
				} catch (ConnectorException v30Error) {
					LOG.debug("{}: Check for protocol version 3.0 failed with: {}", context.brand.name(), v30Error.getClass().getSimpleName());

					try {
						// The 2.0 probe covers three versions; the version it reports decides the
						// implementation: "1.1" and "2.0" use protocol20, "2.1" uses protocol21.
						protocol20.checkAvailability(context);
						this.versionByUrl.put(context.url, DmsProtocolVersion.getObneFenVersion(context.protocolVersion));
						LOG.debug("Determined version from LC-2.0-Plugin: " + context.protocolVersion);

						switch (context.protocolVersion) {
							case "1.1":
								this.serviceByUrl.put(context.url, this.protocol20);
								return this.protocol20;
							case "2.0":
								this.serviceByUrl.put(context.url, this.protocol20);
								return this.protocol20;
							case "2.1":
								this.serviceByUrl.put(context.url, this.protocol21);
								return this.protocol21;
							// Any other reported version, e.g. "3.0", leaves the switch and
							// continues with the 1.0 probe; versionByUrl already holds the mapped
							// value, which is V_1_0 for a name the enum does not know.
							default:
								break;
						}
					} catch (ConnectorException v20Error) {
						LOG.debug("{}: Check for protocol version 1.1 or higher failed with: {}", context.brand.name(), v20Error);
					}

					try {
						protocol10.checkAvailability(context);

						LOG.info("{}: DMS protocol version 1.0 detected", context.brand.name());

						this.serviceByUrl.put(context.url, this.protocol10);
						this.versionByUrl.put(context.url,
								DmsProtocolVersion.getObneFenVersion(context.protocolVersion));

						return this.protocol10;
					} catch (ConnectorException v10Error) {
						LOG.debug("{}: Check for protocol version 1.0 failed with: {}", context.brand.name(), v10Error);

						// Nothing is cached on this path, so the next call probes again unless
						// recordFallbackVersion pins 1.0 after this call succeeds.
						LOG.debug("{}: Could not determine DMS protocol version, using version 1.0 once",
								context.brand.name());

						return this.protocol10;
					}
				}
			}
		} catch (Exception e) {
			throw new ConnectorException("DMS protocol version couldn't be determined for " + context.brand.name(), e);
		} finally {
			// Logs the final version on every path, including failures, where it may be null or
			// left over from a probe.
			if (this.context.getSetting(Setting.dmsVerboseLogging)) {
				LOG.info("{}: DMS protocol version is {}", context.brand.name(), context.protocolVersion);
			}
		}
	}

	/**
	 * Synchronized so the check and the three puts happen as one step for each call. It acts only
	 * when no service is cached for the URL, which after resolveProtocol means every probe failed
	 * and protocol10 was used once.
	 */
	private synchronized void recordFallbackVersion(DmsObnefenConfig context) {
		if (null == serviceByUrl.get(context.url)) {
			this.serviceByUrl.put(context.url, this.protocol10);
			this.versionByUrl.put(context.url, DmsProtocolVersion.getObneFenVersion("1.0"));
			this.fallbackByUrl.put(context.url, true);
			context.isProtocolVersionDeduced = true;
			LOG.info("{}: DMS protocol version 1.0 detected by successful request", context.brand.name());
		}
	}

	/**
	 * Returns null when the URL has no detected version yet.
	 */
	private String versionNameFor(String url) {
		DmsProtocolVersion version = versionByUrl.get(url);
		return null != version ? version.getName() : null;
	}
}
