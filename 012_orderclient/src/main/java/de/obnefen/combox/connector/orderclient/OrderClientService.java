/*
 * Connects the connector to the native order library and registers itself as a ConnectorService
 * for the brands found in the library's configuration. init must run first: it creates the
 * library, sets and reads back the orders root path, loads the configuration with retries and
 * builds the registration. afterInitialization then copies configuration values into settings that
 * are still empty. submitRequest and checkAccess pass orders and order-id lists to the library as
 * XML. Every path reports through the shared status field, and updateStatus tells the context only
 * when the status code changes.
 */
package de.obnefen.combox.connector.orderclient;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.PluginPriority;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.StatusCode;
import de.obnefen.combox.connector.api.ConnectorService;
import de.obnefen.combox.connector.api.OrderRequest;
import de.obnefen.combox.connector.api.Credentials;
import de.obnefen.combox.connector.orderclient.message.MessageUtils;
import de.obnefen.combox.connector.orderclient.message.OrderClientConfig;
import de.obnefen.combox.connector.orderclient.message.OrderClientConfig.BrandSettings;
import de.obnefen.combox.connector.orderclient.message.OrderClientConfig.ProxySettings;
import de.obnefen.combox.connector.orderclient.message.OrderClientConfig.User24Settings;
import de.obnefen.combox.connector.orderclient.message.OrderList;
import de.obnefen.combox.connector.orderclient.message.OrderList.OrderReference;
import de.obnefen.combox.log.ConnMessCommLogger;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a service to work with orders.
 */
@PluginPriority(priority = 1)
public class OrderClientService implements Plugin, ConnectorService {
	/**
	 * Logger.
	 */
	private final static Logger LOG = LoggerFactory.getLogger(OrderClientService.class);
	/**
	 * Messages for code.
	 */
	private String[] messages = { "configure orderClientLib successfull", "Couldn't initialize Common Path!",
			"Couldn't create directory!", "Couldn't set full access for all users!", "No access!",
			"Couldn't create directory for order client!" };
	
	/**
	 * Service status.
	 */
	private Result2 status = Result2.okResult;

	/**
	 * Last service status.
	 */
	private Result2 lastStatus = Result2.okResult;
	
	/**
	 * Service context.
	 */
	private ConnectorContext context;

	/**
	 * Library for work with orders.
	 */
	private OrderClientLibrary library;
	
	/**
	 * Holds the parsed library configuration, set once in init. It stays null if the library could
	 * not be created. It is read later by importSettings, getCredentials and addDmsSettings.
	 */
	private OrderClientConfig config;

	/**
	 * Returns one ServiceRegistration that registers this object as ConnectorService for the configured
	 * brands. Returns an empty set when the native library cannot be created.
	 */
	public Set<ServiceRegistration> init(final ConnectorContext serviceContext) {
		this.context = serviceContext;
		try {
			this.library = new OrderClientLibrary();
			String orderPath = serviceContext.getValue(Setting.ordersLocation);
			// A return of 0 means the path was accepted. A nonzero code is used as an index into
			// messages for logging, so code 2 logs "Couldn't create directory!".
			int result = library.setPl24OrdersRootPath(orderPath);
			if (result == 0) {
				// The path returned by the library is encoded with the platform default charset,
				// and those bytes are then decoded as UTF-8.
				orderPath = new String(library.getPl24OrdersRootPath().getBytes(), Charset.forName("UTF-8"));
				LOG.debug(messages[result] + ", order path" + (orderPath.isEmpty() ? " is not set" : " = " + orderPath));
				// Stores the path the library actually uses, so the setting matches the library
				// even when the library adjusted or cleared it.
				serviceContext.setValue(Setting.ordersLocation, orderPath);
				this.status = Result2.okResult;
			} else {
				reportLocationError(result);
			}
			updateStatus();
		} catch (Throwable t) {
			LOG.error("Unable to instantiate OrderClientLibrary, service will not be available", t);
			status = new Result2(StatusCode.ORDER_CLIENT_NOT_INITIALIZED, serviceContext.getMessage(
					serviceContext.getValue(Setting.connectorLocale), "component.status.ORDER_CLIENT_NOT_INITIALIZED"));
			return Collections.emptySet();
		}

		try {
			// loadConfig catches every Exception from fetching and parsing and returns a default
			// configuration instead. So a configuration that cannot be loaded usually yields an
			// empty brand set and a registration with no brands, rather than reaching the catch
			// below.
			this.config = loadConfig();
			Set<Brand> brands = collectBrands(config);
			ServiceRegistration info = new ServiceRegistration();
			info.serviceInterface = ConnectorService.class;
			info.service = this;
			info.brands.addAll(brands);
			return Collections.singleton(info);
			
		} catch (ConnectorException e) {
			status = new Result2(StatusCode.ORDER_CLIENT_NOT_FOUND, serviceContext.getMessage(
					serviceContext.getValue(Setting.connectorLocale), "component.status.ORDER_CLIENT_NOT_FOUND"));
			updateStatus();
			LOG.info("Error reading OrderClient config, disabling service");
		}
		return Collections.emptySet();
	}
	
	private void updateStatus(){
		// Only the status codes are compared. A new Result2 with the same code but different text
		// neither notifies the context nor replaces lastStatus.
		if(status.getStatus() != lastStatus.getStatus()){
			lastStatus = status;
			context.notifyStatusChanged();
		}
	}

	/**
	 * Only sets status. Callers must call updateStatus afterwards for listeners to learn about the
	 * change.
	 */
	private void reportLocationError(int errCode) {
		LOG.error("orderClientLib: " + messages[errCode]);
		status = new Result2(StatusCode.ORDER_LOCATION_ERROR, context.getMessage(
				context.getValue(Setting.connectorLocale), "adminpage.settings.orders.location.fail"));
	}
	
	public void afterInitialization() {
		// Relies on config having been loaded by init.
		importSettings();
        LOG.debug("started service");
    }
	
	public void shutdown(boolean saveSettings) {
        LOG.debug("stopped service");
	}
	
	public void reloadOrderPath() {
		// Requires library to be non-null. settingsChanged checks this, and any exception from a
		// null library or the native call is caught below and turned into ORDER_LOCATION_ERROR.
		String orderPath = context.getValue(Setting.ordersLocation);
		try {
			int code = library.setPl24OrdersRootPath(orderPath);
			if (code != 0) {
				reportLocationError(code);
			} else {
				status = Result2.okResult;
			}
			updateStatus();
		} catch (Exception e) {
			LOG.error("failed to set order location to {}", orderPath, e);
			status = new Result2(StatusCode.ORDER_LOCATION_ERROR, context.getMessage(
					context.getValue(Setting.connectorLocale), "adminpage.settings.orders.location.fail"));
			updateStatus();
		}
	}
	
	public void settingsChanged() {
		// A new orders location saved on the admin page reaches the library without a restart.
		if (library != null) {
			reloadOrderPath();
		}
	}

	public void statusChanged() {
	}

	public Result2 getStatus() {
		// The text is looked up again on every call from the current locale and the status code
		// name. ORDER_LOCATION_ERROR therefore returns the "component.status.ORDER_LOCATION_ERROR"
		// message, not the text stored by reportLocationError.
		String text = context.getMessage(context.getValue(Setting.connectorLocale), "component.status." + status.getStatus().name());
		return new Result2(status.getStatus(), text);
	}
	
	public void submitRequest(OrderRequest order) {
		if(library == null){
			throw new ConnectorException("OrderClient not available");
		}
		if (order == null) {
			throw new ConnectorException("Order is not present");
		}
		
		File file = null; 
		try {
			// The library takes a file path, not XML text. The POI XML is therefore written to a
			// temporary file, which the finally block deletes after the native call. deleteOnExit
			// is a second cleanup at JVM exit if that delete does not happen.
			file = File.createTempFile("POI-ORDER", ".xml");
			file.deleteOnExit();
			OrderClientUtils.writeFile(file, order.poiOrder);
			LOG.trace("POI-Order was stored to '{}'", file.getCanonicalFile());
			// The order type is always DEFAULT_ORDER_TYPE and the customer order id is always "0".
			// The system name is sent only when a DMS order id is present, and null otherwise.
			library.addOrderForBrand(file.getCanonicalPath(), order.brand.user24Code(),
					OrderClientLibrary.DEFAULT_ORDER_TYPE, "0", order.dmsOrderId, 
					order.dmsOrderId != null ? OrderClientLibrary.SYSTEM_NAME : null);
		
			LOG.info("Order with orderId '{}' added successfully to orderClientLib with order path '{}'", 
					order.orderId, library.getPl24OrdersRootPath());
			status = Result2.okResult;
			updateStatus();
		} catch (Exception e) {
			// Any failure marks the service ORDER_CLIENT_NOT_FOUND. The exception message goes
			// through describeErrorCode, so "21" is logged as "Function not found in DLL library".
			// The rethrown ConnectorException does not carry the cause.
			status = new Result2(StatusCode.ORDER_CLIENT_NOT_FOUND, context.getMessage(
					context.getValue(Setting.connectorLocale), "component.status.ORDER_CLIENT_NOT_FOUND"));
			updateStatus();
			LOG.error("Error adding order '{}' for brand '{}' to OrderClient: {}", 
					new Object[]{order.orderId, order.brand, 
							OrderClientLibrary.describeErrorCode(e.getMessage()), e});
			throw new ConnectorException("Error adding order to OrderClient");
		} finally {
			if (file != null) {
				file.delete();
			}
		}
	}
	
	/**
	 * Queries the library once per brand and skips brands with an empty id set. The results are
	 * merged into one map, so an id reported by two brands keeps the value from the later one. An
	 * exception for any brand aborts the whole call.
	 */
	public Map<String,Boolean> checkAccess(Map<Brand, Set<String>> orderIdentities) {
		Map<String, Boolean> orderStates = new HashMap<String, Boolean>();
		
		for(Map.Entry<Brand, Set<String>> identity : orderIdentities.entrySet()) {
			Set<String> idSet = identity.getValue();
			if(!idSet.isEmpty()) {
				Map<String, Boolean> brandOrderStates = fetchOrderStatus(identity.getKey(), idSet);
				orderStates.putAll(brandOrderStates);
			}
		}
		return orderStates;
	}

	/**
	 * Marshals the ids into an OrderList, sends it with the brand's code, and maps each returned
	 * orderId to its processed flag. The map is built from the reply, so it contains only the ids
	 * the library returned.
	 */
	private Map<String, Boolean> fetchOrderStatus(Brand brand, Set<String> orderIdentities) {
		if(library == null){
			throw new ConnectorException("OrderClient not available");
		}

		Map<String, Boolean> orderStates = new HashMap<String, Boolean>();
		
		OrderList orderList = new OrderList();
		for (String orderId : orderIdentities) {
			OrderReference orderRef = new OrderReference();
			orderRef.orderId = orderId;
			orderList.orders.add(orderRef);
		}

		String xmlOut = null;
		try {
			String orderListInput = MessageUtils.marshal(orderList);
			xmlOut = library.getOrderStatusForBrand(brand.user24Code(), orderListInput);
			// A null reply counts as failure. The ConnectorException thrown here is caught below and
			// rethrown with the generic message.
			if(xmlOut != null){
				orderList = MessageUtils.unmarshal(xmlOut, OrderList.class);
				for (OrderReference order : orderList.orders) {
					ConnMessCommLogger.debug("OrderClient.getOrderStatus() - orderId: " + order.orderId + ", processed: " + order.processed);
					orderStates.put(order.orderId, order.processed);
				}
			} else {
				LOG.error("GetOrderStatus returned empty XML");
				throw new ConnectorException("GetOrderStatus returned empty XML");
			}
		} catch (JAXBException e) {
			LOG.error("Unable to marshal/unmarshal", e);
			throw new ConnectorException("Unable to get order status!", e);
		} catch (Exception e) {
			LOG.error("Unable to get order status", e);
			throw new ConnectorException("Unable to get order status!", e);
		}
		
		return orderStates;
	}
	
	/**
	 * Get brand settings from OrderClient configuration.
	 */
	private Set<Brand> collectBrands(OrderClientConfig config) {
		Set<Brand> availableBrands = new HashSet<Brand>();
		if(config != null && !config.brandIdentity.isEmpty()) {
			for(BrandSettings brandSetting : config.brandIdentity) {
				Brand brand = Brand.getByUser24(brandSetting.code);
				if (brand == null) {
					LOG.warn("Unsupported brand code '{}', will be ignored", brandSetting.code);
					continue;
				}
				availableBrands.add(brand);
			}
			if(availableBrands.isEmpty()) {
				LOG.debug("No OrderClient brands configured");
			}else {
				LOG.debug("Available OrderClient brands: {}", availableBrands);
			}
		}
		return availableBrands;
	}
	
	/**
	 * Loads configuration of the OrderClient. 
	 * @throws ConnectorException 
	 */
	private OrderClientConfig loadConfig() {
		if(library == null){
			throw new ConnectorException("OrderClient not available");
		}

		// Starts from an empty configuration, so a failed fetch or unmarshal returns this default
		// object, never null. If trimming fails after a successful unmarshal, the untrimmed parsed
		// config is returned.
		OrderClientConfig config = new OrderClientConfig(); 
		try {
			String xmlConfig = fetchConfigXml();
			config = MessageUtils.unmarshal(xmlConfig, OrderClientConfig.class);
			LOG.debug("OrderClient-Config received '{}'", config.toDebugString());
			trimConfig(config);
		}catch (JAXBException e) {
			LOG.error("Unable to unmarshal client configuration XML", e);
		} catch (Exception e) {			
			LOG.error("Error reading OrderClient configuration", e);
		}
		return config;
	}
	
	/**
	 * Up to 12 attempts with 10 s pauses between them, so up to 11 pauses (110 s) of blocking. An
	 * interrupt ends the loop and leads to the ConnectorException.
	 */
	protected String fetchConfigXml() {
		int maxCount = 12;
		for(int i=1; i<=maxCount && !Thread.currentThread().isInterrupted(); i++) {
			LOG.debug("Try to load OrderClient configuration, attempt {} of {}", i, maxCount);
			try {
				// Returns on the first successful call. Because Throwable is caught, a null reply
				// (which throws NullPointerException here) or a native error also counts as a
				// failed attempt and is retried.
				return new String (library.getConfigETKA(null).getBytes(), Charset.forName("UTF-8"));
			} catch (Throwable e) {
				LOG.warn("Failed to load OrderClient configuration", e);
				if(i<maxCount) {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e1) {
						LOG.debug("OrderClient configuration loading thread was interrupted");
						// Restores the interrupt flag so the loop condition stops further
						// attempts.
						Thread.currentThread().interrupt();
					}
				}
			}
		}
		throw new ConnectorException("Failed to load OrderClient configuration");
	}
	
	/**
	 * trimToNull turns blank values into null. importSetting and addDmsSettings then treat those
	 * values as absent and do not import them.
	 */
	private void trimConfig(OrderClientConfig config) {
		if(config == null) {
			return;
		}
		ProxySettings proxySettings = config.proxySettings;
		if(proxySettings != null) {
			proxySettings.user = StringUtils.trimToNull(proxySettings.user);
			proxySettings.password = StringUtils.trimToNull(proxySettings.password);
		}
		if(config.brandIdentity != null) {
			for(BrandSettings brandSetting : config.brandIdentity) {
				brandSetting.code = StringUtils.trimToNull(brandSetting.code);
				brandSetting.dmsDealer = StringUtils.trimToNull(brandSetting.dmsDealer);
				brandSetting.dmsRegion = StringUtils.trimToNull(brandSetting.dmsRegion);
			}
		}
		User24Settings user24Settings = config.user24Settings;
		if(user24Settings != null) {
			user24Settings.accountLogin = StringUtils.trimToNull(user24Settings.accountLogin);
		}
	}
	
	/**
	 * Fills only settings that have no current value. DMS settings are added only when no
	 * "dms.<brand>." key exists yet. All collected changes are applied in one applySettings call.
	 */
	private void importSettings() {
		if(config == null) {
			LOG.warn("The order client settings won't be imported, there is no client confguration available.");
			return;
		}
		
		Map<Setting<?>, Object> settings = new HashMap<Setting<?>, Object>();
		if (config.user24Settings != null) {
			importSetting(settings, Setting.accountLogin, config.user24Settings.accountLogin);
		}
		if ( config.proxySettings != null) {
			importSetting(settings, Setting.proxyUser, config.proxySettings.user);
			importSetting(settings, Setting.proxyPassword, config.proxySettings.password);
		}
		
		if (!config.brandIdentity.isEmpty() && !hasDmsSettings()) {
			addDmsSettings(settings);
		}

		context.applySettings(settings);
	}

	/**
	 * Never overwrites a value: if proxyUser is already set, the configured user is ignored. The
	 * boolean result reports whether the value was queued, and callers here do not use it.
	 */
	private boolean importSetting(Map<Setting<?>, Object> settings, Setting<?> setting, Object newValue) {
		Object currentValue = context.getValue(setting);
		if (newValue != null && currentValue == null) {
			settings.put(setting, newValue);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns an empty Credentials when there is no configuration. Otherwise it copies the user
	 * values and adds every configured brand code that maps to a known Brand.
	 */
	public Credentials getCredentials() {
		Credentials settings = new Credentials();
		if(config == null) {
			return settings;
		}
		
		// 1. Get user settings
		if(config.user24Settings != null) {
			settings.accountLogin = config.user24Settings.accountLogin;
			settings.userLogin = config.user24Settings.userLogin;
			settings.userPassword = config.user24Settings.userPassword;
		}
		
		// 2. Get brand settings
		if(config.brandIdentity != null && !config.brandIdentity.isEmpty()) {
			Set<Brand> brandIds = new HashSet<Brand>(config.brandIdentity.size());
			for(BrandSettings brandSettings : config.brandIdentity) {
				Brand brand = Brand.getByUser24(brandSettings.code);
				if(brand == null) {
					continue;
				}
				brandIds.add(brand);
			}
			settings.brands.addAll(brandIds);
		}
		
		return settings;
	}

	/**
	 * Rejects a null setting, a blank code or an unknown code, logging a warning and returning
	 * null. Callers skip that entry.
	 */
	protected Brand toBrand(BrandSettings brandSetting) {
		if(brandSetting == null) {
			LOG.warn("brandSetting is null, ignore");
			return null;
		}
		
		if(StringUtils.isBlank(brandSetting.code)) {
			LOG.warn("Brand code was not specified. This brand setting will be ignored.");
			return null;
		}
		
		Brand brand = Brand.getByUser24(brandSetting.code);
		if (brand == null) {
			LOG.warn("Unsupported brand code '{}', will be ignored", brandSetting.code);
			return null;
		}
		return brand;
	}
	
	
	/**
	 * Looks for any key shaped "dms.<code>.<rest>" whose code maps to a Brand. For "dms.XY.0.url",
	 * "XY" is looked up. A key such as "dms.foo", with no second dot, is skipped.
	 */
	boolean hasDmsSettings() {
		final String DMS_SETTINGS_PREFIX = "dms.";
		for(String key : context.getSettingsMap().keySet()) {
			if(!key.startsWith(DMS_SETTINGS_PREFIX)) {
				continue;
			}
			int indexOfDot = key.indexOf('.', DMS_SETTINGS_PREFIX.length());
			if(indexOfDot<0) {
				continue;
			}
			String brandCode = key.substring(DMS_SETTINGS_PREFIX.length(), indexOfDot);
			if(Brand.getByUser24(brandCode) != null) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Each known brand with both a dealer and a region gets six "dms.<code>.0.*" settings. Brands
	 * missing either value get none and are left out of the brand lists.
	 */
	protected void addDmsSettings(Map<Setting<?>, Object> settings) {
		final String DMS_SETTINGS_PREFIX = "dms.";
		Set<Brand> brandsUpdated = new HashSet<Brand>();
		
		for(BrandSettings brandSetting : config.brandIdentity) {
			Brand brand = toBrand(brandSetting);
			if (brand == null) {
				continue;
			}
			if(brandSetting.dmsDealer == null || brandSetting.dmsRegion == null) {
				continue;
			}
			
			settings.put(OrderClientUtils.buildDmsKey(DMS_SETTINGS_PREFIX, brand, ".0.type"), "dmsbb");
			settings.put(OrderClientUtils.buildDmsKey(DMS_SETTINGS_PREFIX, brand, ".0.brand"), brand.user24Code());
			settings.put(OrderClientUtils.buildDmsKey(DMS_SETTINGS_PREFIX, brand, ".0.url"), "http://dmshost.example:81");
			Setting<String> proxySetting = OrderClientUtils.buildDmsKey(DMS_SETTINGS_PREFIX, brand, ".0.proxy");
			if(config.proxySettings != null) {
				// The proxy flag is "true" only when the configured proxy password is non-empty.
				// It is "false" when the password is empty or there are no proxy settings.
				settings.put(proxySetting, Boolean.toString(StringUtils.isNotEmpty(config.proxySettings.password)));
			} else {
				settings.put(proxySetting, "false");
			}
			settings.put(OrderClientUtils.buildDmsKey(DMS_SETTINGS_PREFIX, brand, ".0.dealer"), brandSetting.dmsDealer);
			settings.put(OrderClientUtils.buildDmsKey(DMS_SETTINGS_PREFIX, brand, ".0.region"), brandSetting.dmsRegion);
			brandsUpdated.add(brand);
		}
		if(brandsUpdated.isEmpty()) {
			return;
		}
		
		// Adds the updated brand codes to the three existing brand-list settings rather than
		// replacing them.
		settings.put(Setting.orderSubmissionBrands, mergeBrandCodes(context.getValue(Setting.orderSubmissionBrands), brandsUpdated));
		settings.put(Setting.offerRequestBrands, mergeBrandCodes(context.getValue(Setting.offerRequestBrands), brandsUpdated));
		settings.put(Setting.stockQueryBrands, mergeBrandCodes(context.getValue(Setting.stockQueryBrands), brandsUpdated));
	}

	/**
	 * Returns the union of the existing codes and the updated brands' codes. A null array counts
	 * as empty, duplicates are removed and the HashSet does not keep the original order.
	 */
	private String[] mergeBrandCodes(String[] brandCodes, Set<Brand> brandsUpdated) {
		Set<String> brandCodesCollector = new HashSet<String>();
		if(brandCodes != null) {
			brandCodesCollector.addAll(Arrays.asList(brandCodes));
		}
		for(Brand brand : brandsUpdated) {
			brandCodesCollector.add(brand.user24Code());
		}
		return brandCodesCollector.toArray(new String[]{});
	}
}
