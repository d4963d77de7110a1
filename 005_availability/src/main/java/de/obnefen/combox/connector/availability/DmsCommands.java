package de.obnefen.combox.connector.availability;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.connector.BrandRegistry;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.dms.DmsConnector;
import de.obnefen.combox.connector.dms.ConnectCheckInfo;
import de.obnefen.combox.connector.dms.DmsObnefenConfig;
import de.obnefen.combox.connector.dms.DmsConfigFactory;
import de.obnefen.combox.connector.dms.ExtendedConnector;
import de.obnefen.combox.connector.dms.OrderInfo;
import de.obnefen.combox.connector.dms.PrintoutType;
import de.obnefen.combox.connector.dms.ProtocolVersion;
import de.obnefen.combox.connector.message.BaseRecord;
import de.obnefen.combox.connector.api.TemplateConsumer;
import de.obnefen.combox.connector.api.OrderListener;
import de.obnefen.combox.connector.api.OrderObserver;
import de.obnefen.combox.connector.api.StockRequestHandler;
import de.obnefen.combox.connector.template.DmsErrorTemplate;
import de.obnefen.combox.connector.template.TemplateFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to create the DMS information needed by the business logic and the DMS commands.
 */
public abstract class DmsCommands {

    private static final Logger LOG = LoggerFactory.getLogger(DmsCommands.class);

    private static final String STOCK_INFORMATION = "stock-information";
    private static final String ORDER_LIST = "order-list";
    private static final String ORDER_GET = "order-get";
    private static final String ORDER_CREATE = "order-create";
    private static final String ORDER_APPEND = "order-append";

    /**
     * Create information about configured DMS instances based on the specified settings. The configurations of a
     * brand are read for increasing indexes as long as a DMS protocol is configured for the index.
     *
     * @param connectorSettings
     *            The connector settings.
     * @return A map from all brands to all DMS configs if brands are configured according to the above description.
     */
    public static Map<Brand, List<BaseRecord>> createDmsMap(ConnectorContext connectorSettings) {
        // In each brand's list, the position equals configIndex, because configs are appended from
        // 0 upward. "brandCode.index" ids are resolved against this position.
        Map<Brand, List<BaseRecord>> map = new HashMap<Brand, List<BaseRecord>>();
        Set<Brand> allBrands = BrandRegistry.getAllBrands(connectorSettings);

        for (Brand brand : allBrands) {
            int configIndex = 0;
            String brandCode = brand.user24Code();

            // Reading stops at the first index with no protocol. If indexes 0, 1 and 3 are
            // configured, only 0 and 1 are read.
            while (true) {
                String protocol = connectorSettings.getSetting(Setting.typeSetting(brandCode, configIndex));

                if (protocol == null) {
                    break;
                }

                BaseRecord config = null;

                switch (protocol) {
                    case "dmsbb":
                        config = createDmsbbConfig(brand, configIndex, connectorSettings);
                        break;
                    case "obnefen":
                        config = createObnefenConfig(brand, configIndex, connectorSettings);
                        break;
                    case "pass20":
                    case "pass22":
                        config = createPassConfig(brand, configIndex, protocol, connectorSettings);
                        break;
                    default:
                        LOG.warn("Unknown DMS protocol {}", protocol);
                        break;
                }

                List<BaseRecord> brandConfigs = map.get(brand);

                if (brandConfigs == null) {
                    brandConfigs = new ArrayList<BaseRecord>();

                    map.put(brand, brandConfigs);
                }

                // For an unknown protocol, config is null and is still added. This keeps later
                // indexes at their positions, so lists may contain null entries.
                brandConfigs.add(config);

                configIndex++;
            }
        }

        return map;
    }

    /**
     * Create a DmsBbConfig instance based on the configuration specified for the brand and index.
     *
     * @param brand
     *            The brand.
     * @param configIndex
     *            The config index.
     * @param connectorSettings
     *            The connector settings.
     * @return The instance.
     */
    private static ConnectCheckInfo createDmsbbConfig(Brand brand, int configIndex, ConnectorContext connectorSettings) {
        String brandCode = brand.user24Code();
        // A missing enabled key counts as disabled, as below.
        Boolean enabled = connectorSettings.getSetting(Setting.enabledSetting(brandCode, configIndex));

        ConnectCheckInfo config = new ConnectCheckInfo();

        config.brand = brand;
        config.url = connectorSettings.getSetting(Setting.urlSetting(brandCode, configIndex));
        config.dealerNumber = connectorSettings.getSetting(Setting.dealerSetting(brandCode, configIndex));
        config.clientCode = connectorSettings.getSetting(Setting.regionSetting(brandCode, configIndex));
        config.accessKey = connectorSettings.getSetting(Setting.accessKeySetting(brandCode, configIndex));

        String checkItem = connectorSettings.getSetting(Setting.connectivityCheckItemSetting(brandCode, configIndex));

        // The per-index check item wins. The shared default applies only when that item is unset.
        if (checkItem == null) {
            // All brands share the connectivity check item by default, but each brand can define its own check item.
            checkItem = connectorSettings.getSetting(Setting.dmsBbConnectivityCheckItem);
        }

        config.connectCheckItem = checkItem;
        config.orderCategory = connectorSettings.getSetting(Setting.orderCategoriesSetting(brandCode, configIndex));
        config.enabled = (enabled == null) ? false : enabled;
        // The id has the form "brandCode.index", e.g. index 2 gives the brand code plus ".2".
        // Consumers split it at the dot to find the brand and its list position.
        config.configId = brand.user24Code() + "." + configIndex;

        return config;
    }

    /**
     * Create a DmsBrandConfig instance based on the configuration specified for the brand and index.
     *
     * @param brand
     *            The brand.
     * @param configIndex
     *            The config index.
     * @param connectorSettings
     *            The connector settings.
     * @return The instance.
     */
    private static DmsObnefenConfig createObnefenConfig(Brand brand, int configIndex, ConnectorContext connectorSettings) {
        return DmsConfigFactory.createDmsConfigWithDealer(brand, configIndex, connectorSettings);
    }

    /**
     * Create a Pass2xConfig instance based on the configuration specified for the brand and index.
     *
     * @param brand
     *            The brand.
     * @param configIndex
     *            The config index.
     * @param protocol
     *            The protocol, i.e., "pass20" or "pass22".
     * @param connectorSettings
     *            The connector settings.
     * @return The instance.
     */
    private static OrderInfo createPassConfig(Brand brand, int configIndex, String protocol, ConnectorContext connectorSettings) {
        String brandCode = brand.user24Code();
        Boolean secure = connectorSettings.getSetting(Setting.secureSetting(brandCode, configIndex));
        Boolean enabled = connectorSettings.getSetting(Setting.enabledSetting(brandCode, configIndex));
        Boolean onlineDiscount = connectorSettings.getSetting(Setting.onlineDiscountSetting(brandCode, configIndex));

        OrderInfo config = new OrderInfo();

        config.brand = brand;
        config.url = connectorSettings.getSetting(Setting.urlSetting(brandCode, configIndex));
        config.dealerNumber = connectorSettings.getSetting(Setting.dealerSetting(brandCode, configIndex));
        config.market = connectorSettings.getSetting(Setting.marketSetting(brandCode, configIndex));
        config.language = connectorSettings.getSetting(Setting.languageSetting(brandCode, configIndex));
        config.userId = connectorSettings.getSetting(Setting.userIdSetting(brandCode, configIndex));
        // A missing onlineDiscount key counts as false, as on the admin page.
        config.onlineDiscountEnabled = (onlineDiscount == null) ? false : onlineDiscount;

        config.user = connectorSettings.getSetting(Setting.userSetting(brandCode, configIndex));
        config.password = connectorSettings.getSetting(Setting.passwordSetting(brandCode, configIndex));
        config.certificate = connectorSettings.getSetting(Setting.certificateSetting(brandCode, configIndex));
        // A missing secure key counts as false.
        config.secure = (secure == null) ? false : secure;

        config.enabled = (enabled == null) ? false : enabled;

        if ("pass22".equals(protocol)) {
            config.protocol = ProtocolVersion.PASS_22;

            // The admin page saves a printout for pass22 only; without one, 007 sends "no printout".
            Integer printout = connectorSettings.getSetting(Setting.printoutSetting(brandCode, configIndex));

            config.printoutType = (printout == null) ? null : PrintoutType.fromCode(printout.toString());

            // When the key is unset, the protocol version stays unset.
            Object protocolVersionStr = connectorSettings.getSetting(Setting.protocolVersionSetting(brandCode, configIndex));

            // Only pass22 configs get a protocol version here. pass20 configs leave it unset.
            config.protocolVersion = (protocolVersionStr == null) ? null : String.valueOf(protocolVersionStr);
        } else {
            config.protocol = ProtocolVersion.PASS_20;
        }

        config.configId = brand.user24Code() + "." + configIndex;

        // The reference unit comes from a global key and is the same for every brand.
        config.referenceUnit = connectorSettings.getSetting(Setting.dmsPassReferenceUnit);

        return config;
    }

    /**
     * Get the supported service commands of this DMS. Which commands are available depends on the brands configured
     * for each service and on the types of their DMS configurations.
     *
     * @param connectorSettings
     *            The connector settings.
     * @param brandConfigs
     *            All currently configured DMS instances.
     * @return The list of identifiers of all supported commands.
     */
    @Deprecated
    public static List<String> getAvailableCommands(ConnectorContext connectorSettings, Map<Brand, List<BaseRecord>> brandConfigs) {
        // "commands-available" is always listed first, even when no brand qualifies for any other
        // command.
        List<String> commands = new ArrayList<>();

        commands.add("commands-available");

        Set<Brand> stockInfoBrands = BrandRegistry.getBrandsForKey(connectorSettings, Setting.stockQueryBrands);

        if (hasBrandsOfType(stockInfoBrands, brandConfigs, ConnectCheckInfo.class, DmsObnefenConfig.class, OrderInfo.class)) {
            commands.add(STOCK_INFORMATION);
        }

        Set<Brand> orderBrands = BrandRegistry.getBrandsForKey(connectorSettings, Setting.orderSubmissionBrands);
        // Order and offer request brands are merged, so a command is listed if either group has a
        // matching config.
        orderBrands.addAll(BrandRegistry.getBrandsForKey(connectorSettings, Setting.offerRequestBrands));

        if (hasBrandsOfType(orderBrands, brandConfigs, ConnectCheckInfo.class, DmsObnefenConfig.class)) {
            // order-list and order-get are not offered for pass configs.
            commands.add(ORDER_LIST);
            commands.add(ORDER_GET);
        }

        if (hasBrandsOfType(orderBrands, brandConfigs, DmsObnefenConfig.class, OrderInfo.class)) {
            // order-create is not offered for dmsbb configs.
            commands.add(ORDER_CREATE);
        }

        if (hasBrandsOfType(orderBrands, brandConfigs, ConnectCheckInfo.class, DmsObnefenConfig.class, OrderInfo.class)) {
            commands.add(ORDER_APPEND);
        }

        return commands;
    }

    /**
     * Get the supported service commands of the DMS configured for a brand. Which commands are available depends on
     * the configured DMS protocol and, for other protocols, on whether a commands provider is available.
     *
     * @param brand
     *            The brand.
     * @param brandIdx
     *            The config index.
     * @param connectorSettings
     *            The connector settings.
     * @return The set of supported commands.
     */
    public static de.obnefen.combox.connector.message.DmsCommands getCommands(Brand brand, int brandIdx, ConnectorContext connectorSettings) {
        // The list is shared with commandSet, so commands added later also appear in the returned
        // set.
        List<String> commands = new ArrayList<String>();

        if (brand == null) {
            throw new ConnectorException("Mandatory field 'brand' is missing");
        }

        de.obnefen.combox.connector.message.DmsCommands commandSet = new de.obnefen.combox.connector.message.DmsCommands();

        commandSet.commands = commands;

        String brandCode = brand.user24Code();
        Setting<String> dmsConfigKey = Setting.typeSetting(brandCode, brandIdx);
        String protocol = connectorSettings.getSetting(dmsConfigKey);

        if (protocol == null) {
            // An unconfigured index returns an empty command set instead of throwing.
            LOG.warn("Brand {} is not configured", brandCode);
        } else {
            LOG.debug("DMS for {} is {}", brand, protocol);

            switch (protocol) {
                case "dmsbb":
                    commands.add(STOCK_INFORMATION);
                    commands.add(ORDER_LIST);
                    commands.add(ORDER_GET);
                    commands.add(ORDER_APPEND);
                    break;
                case "pass20":
                case "pass22":
                    commands.add(STOCK_INFORMATION);
                    commands.add(ORDER_CREATE);
                    commands.add(ORDER_APPEND);
                    break;

                // Reached for "obnefen" and any other protocol. Without a CommandsProvider, the
                // command list stays empty.
                default:
                    // Check for CommandsProvider, if used by different DMS protocols
                    DmsConnector commandsProvider = connectorSettings.getService(DmsConnector.class);

                    if (commandsProvider != null) {
                        // For reading DMS connection information on this level, DMS config builder is used
                        DmsObnefenConfig brandConfig = DmsConfigFactory.createDmsConfig(brand, brandIdx, connectorSettings);

                        final de.obnefen.combox.connector.message.DmsCommands availableCommandsFromProvider = commandsProvider.commandsAvailable(brandConfig);

                        // Add command list returned by command provider
                        commandSet.commands.addAll(availableCommandsFromProvider.commands);

                        // Use other returned fields optionally
                        commandSet.protocolVersion = availableCommandsFromProvider.protocolVersion;
                        commandSet.dmsName = availableCommandsFromProvider.dmsName;
                    }
            }
        }

        return commandSet;
    }

    /**
     * Create the service requests that this reader/writer provides.
     *
     * @param connectorSettings
     *            The connector settings.
     * @param brandConfigs
     *            The brand configurations.
     * @param eventDispatcher
     *            The argument passed with each service request.
     * @return The service requests.
     */
    public static Set<ServiceRegistration> createServiceRequests(ConnectorContext connectorSettings,
            Map<Brand, List<BaseRecord>> brandConfigs,
            Object eventDispatcher) {
        // Four requests are always returned. Stock information and the basic service are limited
        // to brands with a matching DMS config. Order submission and offer requests use the
        // configured brand sets as they are.
        Set<ServiceRegistration> serviceRequests = new HashSet<ServiceRegistration>();

        // Register a stock info query service for the brands configured for it that have a matching DMS config
        Set<Brand> brands = BrandRegistry.getBrandsForKey(connectorSettings, Setting.stockQueryBrands);
        Set<Brand> filteredBrands = filterBrandsByType(brands, brandConfigs, ConnectCheckInfo.class, DmsObnefenConfig.class, OrderInfo.class);
        ServiceRegistration request = new ServiceRegistration();

        request.serviceInterface = StockRequestHandler.class;
        request.service = eventDispatcher;
        request.brands = filteredBrands;

        serviceRequests.add(request);

        LOG.debug("StockQueryService for brands {}", filteredBrands);

        // Register an order submission service for all brands configured for that purpose
        brands = BrandRegistry.getBrandsForKey(connectorSettings, Setting.orderSubmissionBrands);
        request = new ServiceRegistration();

        request.serviceInterface = OrderObserver.class;
        request.service = eventDispatcher;
        request.brands = brands;

        serviceRequests.add(request);

        LOG.debug("OrderSubmissionService for brands {}", brands);

        // Register an order request service for all brands configured for that purpose
        brands = BrandRegistry.getBrandsForKey(connectorSettings, Setting.offerRequestBrands);
        request = new ServiceRegistration();

        request.serviceInterface = OrderListener.class;
        request.service = eventDispatcher;
        request.brands = brands;

        serviceRequests.add(request);

        LOG.debug("OfferRequestService for brands {}", brands);

        // Register a basic Obnefen service for all brands that have a matching DMS config
        brands = BrandRegistry.getAllBrands(connectorSettings);
        filteredBrands = filterBrandsByType(brands, brandConfigs, ConnectCheckInfo.class, DmsObnefenConfig.class, OrderInfo.class);
        request = new ServiceRegistration();

        request.serviceInterface = ExtendedConnector.class;
        request.service = eventDispatcher;
        request.brands = filteredBrands;

        serviceRequests.add(request);

        LOG.debug("DmsObnefenService for brands {}", filteredBrands);

        return serviceRequests;
    }

    /**
     * Find out if the specified list of brands includes at least one brand associated with one of the specified
     * classes on the specified brand to DMS config information map.
     *
     * @param brands
     *            A list of brands.
     * @param brandConfigs
     *            A brand to configuration map.
     * @param types
     *            A list of allowed configuration types.
     * @return true if the above condition is true.
     */
    private static boolean hasBrandsOfType(Set<Brand> brands, Map<Brand, List<BaseRecord>> brandConfigs, Class<?>... types) {
        return !filterBrandsByType(brands, brandConfigs, types).isEmpty();
    }

    /**
     * Filter the specified list of brands so that the resulting list only includes the brands whose first DMS
     * config is an instance of one of the specified classes.
     *
     * @param brands
     *            A list of brands.
     * @param brandConfigs
     *            A brand to configuration map.
     * @param types
     *            A list of allowed configuration types.
     * @return A filtered list.
     */
    private static Set<Brand> filterBrandsByType(Set<Brand> brands, Map<Brand, List<BaseRecord>> brandConfigs, Class<?>... types) {
        Set<Brand> brandList = new HashSet<Brand>();

        for (Brand brand : brands) {
            List<BaseRecord> configList = brandConfigs.get(brand);

            if (configList != null) {
                for (Class<?> type : types) {
                    // Only the first config of a brand decides. A null first entry, from an
                    // unknown protocol, matches no type. Lists from createDmsMap always have at
                    // least one entry, so get(0) does not fail for them.
                    if (type.isInstance(configList.get(0))) {
                        brandList.add(brand);
                    }
                }
            }
        }

        return brandList;
    }

    /**
     * Send the email announcing that DMS is not available.
     *
     * @param connectorSettings
     *            The connector settings instance.
     * @param brand
     *            Brand.
     */
    public static void sendProblemEmail(ConnectorContext connectorSettings, Brand brand) {
        // Mail is sent only when problem mails are enabled. Each later precondition that fails
        // logs and returns without sending.
        if (!connectorSettings.getSetting(Setting.dmsAdminEmailEnabled)) {
            return;
        }

        TemplateConsumer mailingService = connectorSettings.getService(TemplateConsumer.class);

        if (mailingService == null) {
            LOG.info("Could not send email to the DMSObneFen-plugin admin. Service not available.");

            return;
        }

        DmsErrorTemplate mail;

        try {
            // If no message can be created for this template, the method logs and ends without
            // sending.
            mail = (DmsErrorTemplate) TemplateFactory.create(2);
        } catch (Exception e1) {
            LOG.error("Could not send email. No instance created for templateId '2'", e1);

            return;
        }

        String[] recipients = connectorSettings.getSetting(Setting.adminEmails);

        if (recipients == null || recipients.length == 0) {
            LOG.warn("Could not send email to the DMSObneFen-plugin admin. Missing email address.");

            return;
        }

        mail.addValues(recipients);

        Locale localeSystem = connectorSettings.getSetting(Setting.connectorLocale);

        mail.setLocale(localeSystem);

        String brandName = connectorSettings.getMessage(localeSystem, "brand." + brand.user24Code());

        mail.setDmsBrand(brandName);

        try {
            // The host name is optional. If the lookup fails, the mail is sent without it.
            mail.setHost(InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e) {
            // not important. Ignore...
        }

        try {
            // A send failure is logged but not passed on, so callers never see it.
            mailingService.accept(mail);
        } catch (ConnectorException e) {
            LOG.warn("Error while sending dms problem's email to the '" + mail.getValues() + "'.", e);
        }
    }

}
