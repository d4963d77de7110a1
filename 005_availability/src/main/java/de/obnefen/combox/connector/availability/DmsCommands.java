package de.obnefen.combox.connector.availability;

import de.obnefen.combox.core.Brand;
import de.obnefen.combox.connector.BrandRegistry;
import de.obnefen.combox.connector.ConfigKey;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.ConnectorSettings;
import de.obnefen.combox.connector.Right;
import de.obnefen.combox.connector.service.dms.CommandsProvider;
import de.obnefen.combox.connector.service.dms.DmsBbConfig;
import de.obnefen.combox.connector.service.dms.DmsBrandConfig;
import de.obnefen.combox.connector.service.dms.ObnefenConfigFactory;
import de.obnefen.combox.connector.service.dms.BusinessInterface;
import de.obnefen.combox.connector.service.dms.Pass2xConfig;
import de.obnefen.combox.connector.service.dms.PassVersion;
import de.obnefen.combox.connector.service.dms.ProtocolVersion;
import de.obnefen.combox.connector.service.common.DmsCommandSet;
import de.obnefen.combox.connector.service.common.BrandConfig;
import de.obnefen.combox.connector.service.MailService;
import de.obnefen.combox.connector.service.OfferRequestService;
import de.obnefen.combox.connector.service.OrderEvents;
import de.obnefen.combox.connector.service.Lifecycle;
import de.obnefen.combox.connector.mail.MailMessage;
import de.obnefen.combox.connector.mail.MailMessageFactory;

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
    public static Map<Brand, List<BrandConfig>> createDmsMap(ConnectorSettings connectorSettings) {
        // In each brand's list, the position equals configIndex, because configs are appended from
        // 0 upward. "brandCode.index" ids are resolved against this position.
        Map<Brand, List<BrandConfig>> map = new HashMap<Brand, List<BrandConfig>>();
        Set<Brand> allBrands = BrandRegistry.getAllBrands(connectorSettings);

        for (Brand brand : allBrands) {
            int configIndex = 0;
            String brandCode = brand.user24Code();

            // Reading stops at the first index with no protocol. If indexes 0, 1 and 3 are
            // configured, only 0 and 1 are read.
            while (true) {
                String protocol = connectorSettings.get(ConfigKey.dmsProtocol(brandCode, configIndex));

                if (protocol == null) {
                    break;
                }

                BrandConfig config = null;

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

                List<BrandConfig> brandConfigs = map.get(brand);

                if (brandConfigs == null) {
                    brandConfigs = new ArrayList<BrandConfig>();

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
    private static DmsBbConfig createDmsbbConfig(Brand brand, int configIndex, ConnectorSettings connectorSettings) {
        String brandCode = brand.user24Code();
        // A missing enabled key counts as disabled, as below.
        Boolean enabled = connectorSettings.get(ConfigKey.dmsEnabled(brandCode, configIndex));

        DmsBbConfig config = new DmsBbConfig();

        config.brand = brand;
        config.url = connectorSettings.get(ConfigKey.dmsUrl(brandCode, configIndex));
        config.dealerNumber = connectorSettings.get(ConfigKey.dealerNumber(brandCode, configIndex));
        config.accessKey = connectorSettings.get(ConfigKey.accessKey(brandCode, configIndex));

        String checkItem = connectorSettings.get(ConfigKey.connectCheckItem(brandCode, configIndex));

        // The per-index check item wins. The shared default applies only when that item is unset.
        if (checkItem == null) {
            // All brands share the connectivity check item by default, but each brand can define its own check item.
            checkItem = connectorSettings.get(ConfigKey.DEFAULT_CONNECT_CHECK_ITEM);
        }

        config.connectCheckItem = checkItem;
        config.orderCategory = connectorSettings.get(ConfigKey.orderCategory(brandCode, configIndex));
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
    private static DmsBrandConfig createObnefenConfig(Brand brand, int configIndex, ConnectorSettings connectorSettings) {
        return ObnefenConfigFactory.createObnefenConfig(brand, configIndex, connectorSettings);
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
    private static Pass2xConfig createPassConfig(Brand brand, int configIndex, String protocol, ConnectorSettings connectorSettings) {
        String brandCode = brand.user24Code();
        Boolean secure = connectorSettings.get(ConfigKey.secure(brandCode, configIndex));
        Boolean enabled = connectorSettings.get(ConfigKey.dmsEnabled(brandCode, configIndex));

        Pass2xConfig config = new Pass2xConfig();

        config.brand = brand;
        config.url = connectorSettings.get(ConfigKey.dmsUrl(brandCode, configIndex));
        config.dealerNumber = connectorSettings.get(ConfigKey.dealerNumber(brandCode, configIndex));

        config.user = connectorSettings.get(ConfigKey.user(brandCode, configIndex));
        config.password = connectorSettings.get(ConfigKey.password(brandCode, configIndex));
        config.certificate = connectorSettings.get(ConfigKey.certificate(brandCode, configIndex));
        // A missing secure key counts as false.
        config.secure = (secure == null) ? false : secure;

        config.enabled = (enabled == null) ? false : enabled;

        if ("pass22".equals(protocol)) {
            config.passVersion = PassVersion.PASS_22;

            // When the key is unset, String.valueOf passes the text "null" to fromCode.
            Object protocolVersionStr = connectorSettings.get(ConfigKey.protocolVersion(brandCode, configIndex));

            // Only pass22 configs get a protocol version here. pass20 configs leave it unset.
            config.protocolVersion = ProtocolVersion.fromCode(String.valueOf(protocolVersionStr));
        } else {
            config.passVersion = PassVersion.PASS_20;
        }

        config.configId = brand.user24Code() + "." + configIndex;

        // The reference unit comes from a global key and is the same for every brand.
        config.referenceUnit = connectorSettings.get(ConfigKey.REFERENCE_UNIT);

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
    public static List<String> getAvailableCommands(ConnectorSettings connectorSettings, Map<Brand, List<BrandConfig>> brandConfigs) {
        // "commands-available" is always listed first, even when no brand qualifies for any other
        // command.
        List<String> commands = new ArrayList<>();

        commands.add("commands-available");

        Set<Brand> stockInfoBrands = BrandRegistry.getBrands(connectorSettings, ConfigKey.STOCK_INFORMATION_BRANDS);

        if (hasBrandsOfType(stockInfoBrands, brandConfigs, DmsBbConfig.class, DmsBrandConfig.class, Pass2xConfig.class)) {
            commands.add(STOCK_INFORMATION);
        }

        Set<Brand> orderBrands = BrandRegistry.getBrands(connectorSettings, ConfigKey.ORDER_SUBMISSION_BRANDS);
        // Order and offer request brands are merged, so a command is listed if either group has a
        // matching config.
        orderBrands.addAll(BrandRegistry.getBrands(connectorSettings, ConfigKey.OFFER_REQUEST_BRANDS));

        if (hasBrandsOfType(orderBrands, brandConfigs, DmsBbConfig.class, DmsBrandConfig.class)) {
            // order-list and order-get are not offered for pass configs.
            commands.add(ORDER_LIST);
            commands.add(ORDER_GET);
        }

        if (hasBrandsOfType(orderBrands, brandConfigs, DmsBrandConfig.class, Pass2xConfig.class)) {
            // order-create is not offered for dmsbb configs.
            commands.add(ORDER_CREATE);
        }

        if (hasBrandsOfType(orderBrands, brandConfigs, DmsBbConfig.class, DmsBrandConfig.class, Pass2xConfig.class)) {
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
    public static DmsCommandSet getCommands(Brand brand, int brandIdx, ConnectorSettings connectorSettings) {
        // The list is shared with commandSet, so commands added later also appear in the returned
        // set.
        List<String> commands = new ArrayList<String>();

        if (brand == null) {
            throw new ConnectorException("Mandatory field 'brand' is missing");
        }

        DmsCommandSet commandSet = new DmsCommandSet();

        commandSet.commands = commands;

        String brandCode = brand.user24Code();
        String dmsConfigKey = ConfigKey.dmsProtocol(brandCode, brandIdx);
        String protocol = connectorSettings.get(dmsConfigKey);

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
                    CommandsProvider commandsProvider = connectorSettings.getService(CommandsProvider.class);

                    if (commandsProvider != null) {
                        // For reading DMS connection information on this level, DMS config builder is used
                        BrandConfig brandConfig = ObnefenConfigFactory.createConfig(brand, brandIdx, connectorSettings);

                        final DmsCommandSet availableCommandsFromProvider = commandsProvider.commandsAvailable(brandConfig);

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
    public static Set<Right> createServiceRequests(ConnectorSettings connectorSettings,
            Map<Brand, List<BrandConfig>> brandConfigs,
            Object eventDispatcher) {
        // Four requests are always returned. Stock information and the basic service are limited
        // to brands with a matching DMS config. Order submission and offer requests use the
        // configured brand sets as they are.
        Set<Right> serviceRequests = new HashSet<Right>();

        // Register a stock info query service for the brands configured for it that have a matching DMS config
        Set<Brand> brands = BrandRegistry.getBrands(connectorSettings, ConfigKey.STOCK_INFORMATION_BRANDS);
        Set<Brand> filteredBrands = filterBrandsByType(brands, brandConfigs, DmsBbConfig.class, DmsBrandConfig.class, Pass2xConfig.class);
        Right request = new Right();

        request.serviceClass = Lifecycle.class;
        request.argument = eventDispatcher;
        request.brands = filteredBrands;

        serviceRequests.add(request);

        LOG.debug("StockQueryService for brands {}", filteredBrands);

        // Register an order submission service for all brands configured for that purpose
        brands = BrandRegistry.getBrands(connectorSettings, ConfigKey.ORDER_SUBMISSION_BRANDS);
        request = new Right();

        request.serviceClass = OrderEvents.class;
        request.argument = eventDispatcher;
        request.brands = brands;

        serviceRequests.add(request);

        LOG.debug("OrderSubmissionService for brands {}", brands);

        // Register an order request service for all brands configured for that purpose
        brands = BrandRegistry.getBrands(connectorSettings, ConfigKey.OFFER_REQUEST_BRANDS);
        request = new Right();

        request.serviceClass = OfferRequestService.class;
        request.argument = eventDispatcher;
        request.brands = brands;

        serviceRequests.add(request);

        LOG.debug("OfferRequestService for brands {}", brands);

        // Register a basic Obnefen service for all brands that have a matching DMS config
        brands = BrandRegistry.getAllBrands(connectorSettings);
        filteredBrands = filterBrandsByType(brands, brandConfigs, DmsBbConfig.class, DmsBrandConfig.class, Pass2xConfig.class);
        request = new Right();

        request.serviceClass = BusinessInterface.class;
        request.argument = eventDispatcher;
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
    private static boolean hasBrandsOfType(Set<Brand> brands, Map<Brand, List<BrandConfig>> brandConfigs, Class<?>... types) {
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
    private static Set<Brand> filterBrandsByType(Set<Brand> brands, Map<Brand, List<BrandConfig>> brandConfigs, Class<?>... types) {
        Set<Brand> brandList = new HashSet<Brand>();

        for (Brand brand : brands) {
            List<BrandConfig> configList = brandConfigs.get(brand);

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
    public static void sendProblemEmail(ConnectorSettings connectorSettings, Brand brand) {
        // Mail is sent only when problem mails are enabled. Each later precondition that fails
        // logs and returns without sending.
        if (!(Boolean) connectorSettings.get(ConfigKey.PROBLEM_MAIL_ENABLED)) {
            return;
        }

        MailService mailingService = (MailService) connectorSettings.getService(MailService.class);

        if (mailingService == null) {
            LOG.info("Could not send email to the DMSObneFen-plugin admin. Service not available.");

            return;
        }

        MailMessage mail;

        try {
            // If no message can be created for this template, the method logs and ends without
            // sending.
            mail = MailMessageFactory.create(2);
        } catch (Exception e1) {
            LOG.error("Could not send email. No instance created for templateId '2'", e1);

            return;
        }

        String[] recipients = (String[]) connectorSettings.get(ConfigKey.PROBLEM_MAIL_RECIPIENTS);

        if (recipients == null || recipients.length == 0) {
            LOG.warn("Could not send email to the DMSObneFen-plugin admin. Missing email address.");

            return;
        }

        mail.setRecipients(recipients);

        Locale localeSystem = connectorSettings.get(ConfigKey.SYSTEM_LOCALE);

        mail.setLocale(localeSystem);

        String brandName = connectorSettings.getMessage(localeSystem, "brand." + brand.user24Code());

        mail.setSender((String) connectorSettings.get(ConfigKey.MAIL_SENDER));
        mail.setSubject((String) connectorSettings.get(ConfigKey.MAIL_SUBJECT));
        mail.setBrandName(brandName);

        try {
            // The host name is optional. If the lookup fails, the mail is sent without it.
            mail.setHostName(InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e) {
            // not important. Ignore...
        }

        try {
            // A send failure is logged but not passed on, so callers never see it.
            mailingService.send(mail);
        } catch (ConnectorException e) {
            LOG.warn("Error while sending dms problem's email to the '" + mail.getRecipientList() + "'.", e);
        }
    }

}
