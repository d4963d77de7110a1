/*
 * Assembles the RegisterClientAction that the relay client sends to register a session. It draws
 * on container settings, service registrations, plugin bundles and per-brand DMS command sets. The
 * single lazily created instance must get init with the service name map and the
 * RelayClientContext before build. Build fills the basic data first and returns null if that step
 * throws, then adds services, components and commands, and finally writes DMS names from the
 * finished action back into the settings. The DMS command cache lives in that one instance, so
 * command sets survive between registrations and stand in when the DMS cannot be asked.
 */
package de.obnefen.combox.connector.relayclient;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.UtcDates;
import de.obnefen.combox.support.HostNames;
import de.obnefen.combox.support.Market;
import de.obnefen.combox.connector.ComponentInfo;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.BrandRegistry;
import de.obnefen.combox.connector.relayclient.message.RegisterClientAction;
import de.obnefen.combox.connector.message.DmsCommands;
import de.obnefen.combox.connector.dms.ExtendedConnector;
import de.obnefen.combox.log.ConnMessCommLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistrationDataBuilder {
    private static final Logger logger = LoggerFactory.getLogger(RegistrationDataBuilder.class);

    /**
     * @return the instance
     */
    public static RegistrationDataBuilder getInstance() {
        // The instance is created on the first call and then shared, so commandsCache persists
        // across every build made through it.
        if (instance == null) {
            instance = new RegistrationDataBuilder();
        }

        return instance;
    }

    private static RegistrationDataBuilder instance;

    private RegistrationDataBuilder() {
    }

    /**
     * Commands along with their version, used if no new information could be retrieved from the DMS.
     * The cache key is the brand and the DMS index, separated by a dot.
     */
    private Map<String, DmsCommands> commandsCache = new HashMap<>();

    /**
     * Maps each service interface to the name sent in the registration; addServices walks its keys
     * and matches four of these names to brand settings.
     */
    private Map<Class<?>, String> serviceNames;
    private RelayClientContext context;
    
    /**
     * @return this builder
     */
    public RegistrationDataBuilder init(Map<Class<?>, String> serviceNames, RelayClientContext context) {
        // init has to run before build, since every add step reads context and addServices reads
        // serviceNames; calling it again replaces both but keeps the command cache.
        this.context = context;
        this.serviceNames = serviceNames;
        return this;
    }
    
    public RegisterClientAction build() {
        return buildAction();
    }
    
    /**
     * @return action if successful, null, otherwise (no credentials are set)
     */
    private RegisterClientAction buildAction() {
        RegisterClientAction action = new RegisterClientAction();
        try {
            // Only this step can abort the build: a ConnectorException for missing credentials, or
            // any other failure here, yields null. The later steps catch and log their own errors
            // and leave their part of the action partly filled.
            addBasicData(action);
        } catch(Exception e) {
            logger.error("Error adding basic data: " + e.getMessage(), e);
            return null;
        }
        addServices(action);
        addComponents(action);
        addCommands(action);
        // Runs last because it reads the DmsBrand entries that addCommands has just created.
        storeDmsNames(action);
        
        return action;
    }

    private void storeDmsNames(RegisterClientAction action) {
        // Add new setting keys for the DMS name (if a DMS name exists)
        try {
            // commandsAvailable stays null when addCommands fails before creating it, so there is
            // nothing to store.
            if (action.commandsAvailable == null) {
                return;
            }
            for (RegisterClientAction.CommandsAvailable.DmsBrand brand : action.commandsAvailable.brands) {
                if (brand.dmsName != null) {
                    // One setting per brand and DMS index, written only for DMS entries that carry
                    // a name (obnefen type).
                    String name = Setting.nameSetting(brand.name, brand.dmsIndex).getName();
                    context.containerApi.getSettingsMap().put(name, brand.dmsName);
                    logger.debug("Added SettingKey: " + name + " = " + brand.dmsName);
                }
            }
        } catch (Exception e) {
            logger.error("Error storing DMS names in settings", e);
        }
    }

    /**
     * Fetches the basic data from the settings.
     */
    public void addBasicData(RegisterClientAction action) {
        // getSetting turns a value equal to the setting's default into null, so null, false and a
        // default-valued setting all take the single-dealer branch.
        final Boolean isMultiDealer = getSetting(Setting.multiDealerConnector);
        if(isMultiDealer != null && isMultiDealer.booleanValue() == Boolean.TRUE.booleanValue()) {
            // On a multi-dealer connector no credentials are transmitted,
            // the account login stays null.
            logger.info("Multi-Dealer-Connector, no credentials transmitted");
            action.hostname = HostNames.getComputerName();
        } else {
            action.accountLogin = getSetting(Setting.accountLogin);
            action.userLogin = getSetting(Setting.userLogin);
            action.userPassword = getSetting(Setting.userPassword);

            // Blank, unset and default-valued credentials all count as missing: the sender is
            // suspended and the exception makes buildAction return null.
            if (StringUtils.isBlank(action.accountLogin) || StringUtils.isBlank(action.userLogin) || StringUtils.isBlank(action.userPassword)) {
                context.setMessageSenderStatus(MessageSenderStatus.SUSPENDED_NO_CREDENTIALS);
                throw new ConnectorException("Missing credentials, cannot register new relay session");
            }
            action.hostname = HostNames.getHostDescription();
        }

        // A docker status bean class that is unset or equal to its default marks the system as
        // locally hosted.
        final String statusbeanClass = getSetting(new Setting<>("docker.statusbean.class", String.class));
        action.systemLocationLocal = statusbeanClass == null;

        action.maxJobs = RelayClientPlugin.maxJobs;

        //admin emails
        
        String[] emails = loadStringArray(Setting.adminEmails);
        // Blank entries are dropped, and the list stays empty when the setting yields null.
        if (emails != null && emails.length >= 0) {
            for (String email : emails) {
                if (StringUtils.isNotBlank(email)) {
                    action.adminEmails.add(email);
                }
            }
        }
        // escalation emails
        emails = loadStringArray(Setting.escalationEmails);
        if (emails != null && emails.length >= 0) {
            for (String email : emails) {
                if (StringUtils.isNotBlank(email)) {
                    action.escalationEmails.add(email);
                }
            }
        }
        
        // Locales come back even when they equal the default, so any configured locale is sent.
        Locale locale = getSetting(Setting.connectorLocale);
        if (locale != null) {
            action.locale = locale;
        }
        
        final Long messengerLastRegistrationTime = getSetting(Setting.lastRegistrationTime);
        if (messengerLastRegistrationTime != null) {
            // The stored value is a millisecond timestamp, sent as a formatted UTC date-time.
            action.messengerLastRegistrationTime = UtcDates.formatUtcDateTimeMillis(messengerLastRegistrationTime);
            ConnMessCommLogger.debug("messengerLastRegistrationTime: " + action.messengerLastRegistrationTime);
        }

        action.isFirstRegisterAfterConnectorStartUp = context.isRestartEnabled();

        // These values come through getSetting, so each field stays null when its setting equals
        // the default and is sent only when it differs.
        action.updateLicenseServerAvailable = getSetting(Setting.updateLicenseServerAvailable);
        action.autoUpdate = getSetting(Setting.updateAutoinstall);

        action.dmsConnectionUseHttps = getSetting(Setting.dmsConnectionUseHttps);
        action.dmsConnectionReuse = getSetting(Setting.dmsConnectionReuse);
        action.dmsOrderEnabled = getSetting(Setting.dmsOrderEnabled);
        action.stockQueryAvailabilityFake = getSetting(Setting.dmsStockQueryAvailabilityFake);

        action.stockQueryReportPrice = getSetting(Setting.dmsStockQueryReportPrice);
        action.stockQueryReportStock = getSetting(Setting.dmsStockQueryReportStock);
        
        action.passReferenceUnit = getSetting(Setting.dmsPassReferenceUnit);
    }

    /**
     * Adds the available services. The brands of the stock query, offer request,
     * order submission and order gateway services are taken from the settings.
     */
    public void addServices(RegisterClientAction action) {
        try {
            // The try surrounds the whole loop, so an exception for one service ends the loop and
            // keeps only the services added before it.
            for (Class serviceClass: serviceNames.keySet()) {
                ServiceRegistration relayService = context.containerApi.getServiceRegistration(serviceClass);
                if(relayService == null) {
                    logger.debug("Cannot add service '{}' to registration data, because it is not available", serviceClass.getSimpleName());
                    continue;
                }

                RegisterClientAction.ServiceAttributes sa = new RegisterClientAction.ServiceAttributes();
                sa.name = serviceNames.get(serviceClass);

                String[] brands;
                // The four named services take their brands from the settings and are left out of
                // the registration entirely when their list is empty; every other service sends
                // the brand codes of its own registration.
                if (sa.name.equals("StockQueryService")) {
                    brands = loadStringArray(Setting.stockQueryBrands);
                    if (brands.length > 0) {
                        sa.brands.addAll(Arrays.asList(brands));
                    } else {
                        continue;
                    }
                } else if (sa.name.equals("OfferRequestService")) {
                    brands = loadStringArray(Setting.offerRequestBrands);
                    if (brands.length > 0) {
                        sa.brands.addAll(Arrays.asList(brands));
                    } else {
                        continue;
                    }
                } else if (sa.name.equals("OrderSubmissionService")) {
                    brands = loadStringArray(Setting.orderSubmissionBrands);
                    if (brands.length > 0) {
                        sa.brands.addAll(Arrays.asList(brands));
                    } else {
                        continue;
                    }
                } else if (sa.name.equals("OrderGatewayService")) {
                    brands = loadStringArray(Setting.orderGatewayBrands);
                    if (brands.length > 0) {
                        sa.brands.addAll(Arrays.asList(brands));
                    } else {
                        continue;
                    }
                } else {
                    for (Brand brand : relayService.brands) {
                        if (brand != null) {
                            sa.brands.add(brand.user24Code());
                        }
                    }
                }

                // Markets always come from the service registration, with null entries skipped.
                for (Market market : relayService.markets) {
                    if (market != null) {
                        sa.markets.add(market.user24Code());
                    }
                }
                action.services.add(sa);
            }
        } catch (Exception e) {
            logger.error("Error adding services", e);
        }
    }

    private String[] loadStringArray(Setting<String[]> setting) {
        return BrandRegistry.getBrands(context.containerApi, setting);
    }

    public void addComponents(RegisterClientAction action) {
        try {
            // One entry per plugin bundle. The file stays unset when the bundle has no jar, and
            // plugins lists the simple class names of its plugin instances.
            for (ComponentInfo component : context.containerApi.getPluginBundles()) {
                RegisterClientAction.ComponentAttributes ca = new RegisterClientAction.ComponentAttributes();
            
                ca.name = component.name;
                if (component.jar != null) {
                    ca.file = component.jar.getAbsolutePath();
                }
                ca.version = component.version;
                ca.updateLevel = component.updateLevel;
                ca.sha256 = component.sha256;
                    
                for (Plugin plugin : component.plugins) {
                    ca.plugins.add(plugin.getClass().getSimpleName());
                }
                
                action.components.add(ca);
            }
        } catch (Exception e) {
            logger.error("Error adding components", e);
        }
    }

    private void addCommands(RegisterClientAction action) {
        try {
            final Set<Brand> brands = BrandRegistry.getConfiguredBrands(context.containerApi);
            // Pruning runs only when an account login is set, that is, on the single-dealer path
            // with credentials; on a multi-dealer connector the cache is never pruned.
            if (action.accountLogin != null) {
                pruneCache(brands);
            }
            
            // A fresh container per build, so brands dropped from the configuration vanish from
            // the registration even while the cache may still hold them.
            action.commandsAvailable = new RegisterClientAction.CommandsAvailable();

            // Brands listed here have their order commands stripped in addBrandCommands.
            final Set<Brand> brandsWithoutOrders = BrandRegistry.getBrandsForKey(context.containerApi,
                    Setting.orderBlockedBrands);
            for (Brand brandCode : brands) {
                addBrandCommands(brandCode, brandsWithoutOrders, action);
            }
        } catch (Exception e) {
            logger.error("Error adding available commands", e);
        }
    }

    private void pruneCache(final Set<Brand> brands) {
        // With no configured brand at all, the whole cache is dropped.
        if (brands.size() < 1) {
            commandsCache.clear();
            return;
        }
        // Keys look like brand, dot, index. The part before the first dot is mapped back to a
        // Brand, the set removes duplicates coming from the two indices, and the list lets the
        // loop below walk by index. For keys X.0 and X.1 the list holds one Brand for X.
        List<Brand> cachedBrands = commandsCache.keySet().stream() 
                .map(key -> Brand.getByDmsObneFen(key.substring(0, key.indexOf('.'))))
                .collect(Collectors.toSet()).stream().collect(Collectors.toList());
        for (int i = cachedBrands.size() - 1; i > -1; i--) {
            Brand cachedBrand = cachedBrands.get(i);
            // getByDmsObneFen can give null for a key prefix it does not map; such entries stay in
            // the cache.
            if (cachedBrand == null) {
                logger.warn("List of cached brands has {} items, but item[{}] = null", cachedBrands.size(), i);
                continue;
            }
            if (!brands.contains(cachedBrand)) {
                logger.debug("Removing no more configured brand from commands cache: '{}'", cachedBrand.dmsObneFenCode());
                // Both DMS index keys are removed, built from user24Code; removing a key that is
                // absent changes nothing.
                commandsCache.remove(cachedBrand.user24Code() + ".0");
                commandsCache.remove(cachedBrand.user24Code() + ".1");
            }
        }
    }

    private void addBrandCommands(Brand brandCode, Set<Brand> brands, RegisterClientAction action) {
        // Each brand has at most two DMS, at index 0 and 1.
        for (int dmsNumber = 0; dmsNumber < 2; dmsNumber++) {
            String dmsType = null;
            // With an account login, a brand and index without a configured DMS type stops the
            // loop, so index 1 is never checked when index 0 has no type. Without an account login
            // both indices are tried and dmsType stays null.
            if (action.accountLogin != null) {
                dmsType = getSetting(Setting.typeSetting(brandCode.user24Code(), dmsNumber));
                if (dmsType == null) {
                    break;
                }
            }
            DmsCommands dmsCommands = fetchCommands(brandCode, dmsNumber);
            // When neither the DMS nor the cache has a command set, this index is left out but the
            // next one is still tried.
            if (dmsCommands == null) {
                continue;
            }
            
            RegisterClientAction.CommandsAvailable.DmsBrand cb = new RegisterClientAction.CommandsAvailable.DmsBrand();
            cb.name = brandCode.user24Code();
            cb.dmsIndex = dmsNumber;

            String httpConnection = getSetting(Setting.urlSetting(brandCode.user24Code(), dmsNumber));
            if (httpConnection != null && httpConnection.length() > 5) {
                cb.dmsUsesHttps = "https".equals(httpConnection.substring(0, 5).toLowerCase());
            }

            // Only the obnefen type carries a DMS name, which storeDmsNames later writes into the
            // settings.
            if ("obnefen".equals(dmsType)) {
                cb.dmsName = dmsCommands.dmsName;
                cb.dmsType = dmsType;
                cb.dmsTypeVersion = dmsCommands.protocolVersion;
            } else if (dmsType != null && "pass".equals(dmsType.substring(0, dmsType.length() - 2))) {
                final String version = dmsType.substring(dmsType.length() - 2, dmsType.length());
                cb.dmsType = dmsType.substring(0, dmsType.length() - 2);
                cb.dmsTypeVersion = version.substring(0, 1) + "." + version.substring(1, 2);
            } else {
                cb.dmsType = dmsType;
            }
            
            // Without a type and without an account login, the type is taken from the customer
            // system property up to -connector, so abc-connector gives abc. A property without
            // that marker leaves the type null.
            if (cb.dmsType == null && action.accountLogin == null) {
                String customer = System.getProperty("de.obnefen.combox.customer");
                if (customer != null) {
                    int idx = customer.indexOf("-connector");
                    if (idx > -1) {
                        cb.dmsType = customer.substring(0, idx);
                    }
                }
            }

            for (String commandName : dmsCommands.commands) {
                cb.commands.add(commandName);
            }
            // Brands without orders lose all five order commands. Otherwise, DMS index 1 loses only
            // order-list and order-get. Only the registration copy is changed, never the cached set.
            if (brands.contains(brandCode)) {
                cb.commands.remove("order-create");
                cb.commands.remove("order-append");
                cb.commands.remove("order-submit");
                cb.commands.remove("order-list");
                cb.commands.remove("order-get");
            } else if (dmsNumber == 1) {
                cb.commands.remove("order-list");
                cb.commands.remove("order-get");
            }
            action.commandsAvailable.brands.add(cb);
        }
    }

    private DmsCommands fetchCommands(Brand brandCode, int dmsNumber) {
        // Asks the DMS service first, falls back to the cache through resolveCommands, and caches
        // the result when its protocol version is set and not 1.0. Returns null when the service
        // is missing or no command set exists.
        final ExtendedConnector dmsService = context.containerApi.getService(ExtendedConnector.class);
        if (dmsService == null) {
            logger.error("DmsObnefenService not available");
            return null;
        }
        DmsCommands dmsCommands = null;
        String brandAndDmsNumber = brandCode + "." + dmsNumber;

        try {
            dmsCommands = dmsService.commandsForBrand(brandCode, dmsNumber);
            dmsCommands = resolveCommands(dmsCommands, brandAndDmsNumber);
        } catch (ConnectorException e) {
            logger.error("Commands for '" + brandAndDmsNumber + "' could not be retrieved from DMS, trying to use former commands");
            e.printStackTrace();
            // If commandsForBrand threw, dmsCommands is still null here, so resolveCommands can
            // only return the cached set or null.
            dmsCommands = resolveCommands(dmsCommands, brandAndDmsNumber);
        }
        
        if (dmsCommands == null) {
            return null;
        }
        
        // Order commands are stripped later in addBrandCommands, so the cached set stays complete.

        if (dmsCommands.protocolVersion != null && !dmsCommands.protocolVersion.equals("1.0")) {
            // Null and 1.0 versions are never cached, so every cached entry has a non-null version
            // other than 1.0. A cached set returned by resolveCommands is simply put back.
            commandsCache.put(brandAndDmsNumber, dmsCommands);
            logger.debug("Commands and version '{}' added to cache for {}", dmsCommands.protocolVersion, brandAndDmsNumber);
        }
        
        logger.debug("Sending obnefen protocol version '{}' for {}", dmsCommands.protocolVersion, brandAndDmsNumber);
        return dmsCommands;
    }

    /**
     * Decision between dmsCommands retrieved just a moment ago and the one which might be in the cache.
     * 
     * @return {@link DmsCommands} or null, if nothing was retrieved and no cached commands have been found 
     */
    private DmsCommands resolveCommands(DmsCommands retrieved, String brandAndDmsNumber) {
        final DmsCommands cachedCommands = commandsCache.get(brandAndDmsNumber);
        if (retrieved == null) {
            if (cachedCommands != null) {
                logger.debug("Using former commands for {} with version '{}'", brandAndDmsNumber, cachedCommands.protocolVersion);
                return cachedCommands;
            } else {
                logger.error("No former commands for {}", brandAndDmsNumber);
                return null;
            }
        } else {
            // A retrieved 1.0 set loses to any cached set, since the cache never holds 1.0; for
            // example, cache 2.1 and DMS 1.0 sends 2.1. Any other retrieved version wins over the
            // cache.
            if ("1.0".equals(retrieved.protocolVersion)) {
                // cachedCommands.protocolVersion cannot be null here, because fetchCommands only
                // caches sets with a non-null version.
                if (cachedCommands == null || cachedCommands.protocolVersion.equals(retrieved.protocolVersion)) {
                    logger.debug("Using retrieved commands for {} with version '{}'", brandAndDmsNumber, retrieved.protocolVersion);
                    return retrieved;
                } else if (!cachedCommands.protocolVersion.equals(retrieved.protocolVersion)) {
                    logger.debug("Using former commands for {} with version '{}'", brandAndDmsNumber, cachedCommands.protocolVersion);
                    return cachedCommands;
                }
            }
            return retrieved;
        }
    }

    /**
     * Gets the setting with the key.
     * 
     * @param key
     *            the setting key
     * @return the setting, or null if it is not set or equals the default value
     */
    @SuppressWarnings("unchecked")
    private <T> T getSetting(final Setting<T> key) {
        // Callers cannot tell an unset setting from one equal to its default: a Boolean setting
        // whose value matches its default reads as null.
        final T setting = (T) context.getSetting(key);
        if (setting == null) {
            return null;
        }
        // Locales are returned even if they equal the default value
        if (setting.equals(key.getDefaultValue())
                && !Locale.class.isAssignableFrom(key.getType())) {
            return null;
        }
        return setting;
    }

}
