package de.obnefen.combox.connector;

import java.util.Locale;

import org.apache.log4j.Level;

import de.obnefen.combox.support.Brand;

/**
 * The Class Setting.
 * 
 * @param <T> the generic type
 */
public class Setting<T> {
    
    /** The plugins folder. */
    public static final Setting<String> pluginsFolder = new Setting<String>("container.plugins.folder", String.class, "plugins/");
    
    /** The connector version. */
    public static final Setting<String> connectorVersion = new Setting<String>("connector.version", String.class);
    
    /** The connector locale. */
    public static final Setting<Locale> connectorLocale = new Setting<Locale>("connector.locale", Locale.class, Locale.ENGLISH);
    
    /** The available locales. */
    public static final Setting<Locale[]> availableLocales = new Setting<Locale[]>("connector.locales.available", Locale[].class,
            new Locale[] {
                    Locale.GERMAN, Locale.ENGLISH, Locale.ITALIAN, Locale.FRENCH, new Locale("cs"), new Locale("es"), Locale.JAPANESE,
                    Locale.CHINESE
            });
    
    /** The multi dealer connector. */
    public static final Setting<Boolean> multiDealerConnector = new Setting<Boolean>("connector.multi-dealer-connector", Boolean.class,
            Boolean.FALSE);
    
    /** The markets. */
    public static final Setting<String[]> markets = new Setting<String[]>("connector.markets", String[].class);
    
    /** The account login. */
    public static final Setting<String> accountLogin = new Setting<String>("connector.account.login", String.class);

    /** The user login. */
    public static final Setting<String> userLogin = new Setting<String>("connector.user.login", String.class);
    /** The user password. */
    public static final Setting<String> userPassword = new Setting<String>("connector.user.password", String.class, null, true);
    
    /** The standalone enabled. */
    public static final Setting<Boolean> standaloneEnabled = new Setting<Boolean>("connector.standalone.enabled", Boolean.class,
            Boolean.FALSE);
    /**
     * Defaults to "" rather than null, so reading the default never yields null.
     */
    public static final Setting<String> ordersLocation = new Setting<String>("connector.orders.location", String.class, "");

    // connection settings
    /** The type. */
    public static final Setting<String> proxyType = new Setting<String>("connector.internet.proxy.type", String.class, "direct");

    /** The host. */
    public static final Setting<String> proxyHost = new Setting<String>("connector.internet.proxy.host", String.class);

    /** The port. */
    public static final Setting<String> proxyPort = new Setting<String>("connector.internet.proxy.port", String.class);
    /** The user. */
    public static final Setting<String> proxyUser = new Setting<String>("connector.internet.proxy.user", String.class);

    /** The password. */
    public static final Setting<String> proxyPassword = new Setting<String>("connector.internet.proxy.password", String.class, null, true);

    /** The pac url. */
    public static final Setting<String> proxyPacUrl = new Setting<String>("connector.internet.proxy.pac-url", String.class);

    /** The proxy domain (NTLM). */
    public static final Setting<String> proxyDomain = new Setting<String>("connector.internet.proxy.domain", String.class);

    /**
     * No default, so the default value is null.
     */
    public static final Setting<String> keystoreFile = new Setting<String>("connector.keystore.file", String.class);
    /**
     * Marked secret, like every other password setting here.
     */
    public static final Setting<String> keystorePassword = new Setting<String>("connector.keystore.password", String.class, null, true);

    // DMS connection settings
    public static final Setting<String> dmsCet = new Setting<String>("connector.dms.cet", String.class, null, true);
    /**
     * Passing null explicitly is the same as using the two-argument constructor.
     */
    public static final Setting<String> dmsCeti = new Setting<String>("connector.dms.ceti", String.class, null);
    /**
     * The product is 24 * 3600 * 4 = 345600.
     */
    public static final Setting<Integer> dmsCed = new Setting<Integer>("connector.dms.ced", Integer.class, 24 * 3600 * 4);

    /** The offer brands. */
    // CHECKSTYLE:OFF
    public static final Setting<String[]> offerRequestBrands = new Setting<String[]>("connector.brands.OfferRequestService", String[].class,
            new String[] {});

    /** The order brands. */
    public static final Setting<String[]> orderSubmissionBrands = new Setting<String[]>("connector.brands.OrderSubmissionService",
            String[].class, new String[] {});

    /** The stock brands. */
    public static final Setting<String[]> stockQueryBrands = new Setting<String[]>("connector.brands.StockQueryService", String[].class,
            new String[] {});

    /** The order gateway brands. */
    public static final Setting<String[]> orderGatewayBrands = new Setting<String[]>("connector.brands.OrderGatewayService", String[].class,
            new String[] {});

    /** The brands for which ordering is blocked. */
    public static final Setting<String[]> orderBlockedBrands = new Setting<String[]>("connector.brands.OrderBlockedBrands", String[].class,
            new String[] {
                    Brand.BENTLEY.user24Code(), Brand.CITROEN.user24Code(), Brand.CITROEN_DS.user24Code(), Brand.MAN.user24Code(),
                    Brand.PEUGEOT.user24Code()
            });

    /** The brands with a DMS connector configured on the admin page. */
    public static final Setting<String[]> allBrands = new Setting<String[]>("connector.brands.all", String[].class, new String[] {});

    /** The brands served by a DMS connector. */
    public static final Setting<String[]> dmsBrands = new Setting<String[]>("connector.brands.dms", String[].class, new String[] {});

    /** The brands whose orders go to the DMS. */
    public static final Setting<String[]> dmsOrderBrands = new Setting<String[]>("connector.brands.dms-order", String[].class,
            new String[] {});

    /** The brands configured by the user. */
    public static final Setting<String[]> customBrands = new Setting<String[]>("connector.brands.custom", String[].class, new String[] {});

    /** The brands left out of the DMS and DMS order lists when a connector is saved. */
    public static final Setting<String[]> disabledBrands = new Setting<String[]>("connector.brands.disabled", String[].class,
            new String[] {});
    // CHECKSTYLE:ON

    /** The orderclient orders check interval. */
    public static final Setting<Integer> orderclientOrdersCheckInterval = new Setting<Integer>("logic.orderclient.orders_check_interval",
            Integer.class, Integer.valueOf(60));

    /** List of CC (email) addresses to use for escalation emails. */
    public static final Setting<String[]> escalationEmails = new Setting<String[]>("logic.notification.escalation.emails", String[].class);

    /**
     * Setting for deciding how long must be waited before performing escalation emails.
     */
    public static final Setting<Integer> escalationTimeout = new Setting<Integer>("logic.notification.escalation.timeout", Integer.class, 60);

    /**
     * Setting for enabling notifications on DMS order submission.
     */
    public static final Setting<Boolean> onDmsSubmission = new Setting<Boolean>("logic.notification.on-dms-submission", Boolean.class,
            Boolean.TRUE);

    /**
     * Whether the business logic runs; its status is left off the admin page while it does not.
     */
    public static final Setting<Boolean> businessLogicEnabled = new Setting<Boolean>("logic.enabled", Boolean.class, Boolean.TRUE);

    /**
     * Number of pooled messenger connection threads.
     */
    public static final Setting<Integer> messengerPoolSize = new Setting<Integer>("messenger.connection.pool-size", Integer.class, 20);

    /**
     * The messenger connection port.
     */
    public static final Setting<Integer> messengerPort = new Setting<Integer>("messenger.connection.port", Integer.class, 3001);

    /**
     * The messenger event timeout.
     */
    public static final Setting<Integer> messengerEventTimeout = new Setting<Integer>("messenger.event-timeout", Integer.class, 900);

    /**
     * The messenger reminder interval.
     */
    public static final Setting<Integer> messengerReminderInterval = new Setting<Integer>("messenger.reminder.interval", Integer.class, 900);

    /**
     * The messenger session timeout.
     */
    public static final Setting<Integer> messengerSessionTimeout = new Setting<Integer>("messenger.session-timeout", Integer.class, 60);

    /** The messenger update port. */
    public static final Setting<Integer> messengerUpdatePort = new Setting<Integer>("messenger.update.port", Integer.class, 3002);

    /**
     * The time of the last messenger registration.
     */
    public static final Setting<Long> lastRegistrationTime = new Setting<Long>("messenger.last-registration-time", Long.class);

    /**
     * The initial polling period used when talking to the relay.
     */
    public static final Setting<Integer> relayPollingInitialPeriod = new Setting<Integer>("relay.polling.period.initial", Integer.class, 60);

    /**
     * Minimum for polling period.
     */
    public static final Setting<Integer> relayPollingMinPeriod = new Setting<Integer>("relay.polling.period.min", Integer.class, 20);
    /**
     * With the defaults, min 20 <= initial 60 <= max 110.
     */
    public static final Setting<Integer> relayPollingMaxPeriod = new Setting<Integer>("relay.polling.period.max", Integer.class, 110);

    /**
     * The URL of the relay.
     */
    public static final Setting<String> relayUrl = new Setting<String>("relay.url", String.class,
            "https://relay-server.example/relay/connector/request");

    /**
     * The connection timeout for contacting the relay.
     */
    public static final Setting<Integer> relayConnectTimeout = new Setting<Integer>("relay.connect-timeout", Integer.class, 2);

    /**
     * The read timeout while interacting with the relay.
     */
    public static final Setting<Integer> relayReadTimeout = new Setting<Integer>("relay.read-timeout", Integer.class, 3);

    /**
     * The relay suspension period.
     */
    public static final Setting<Integer> relaySuspensionPeriod = new Setting<Integer>("relay.suspension.period", Integer.class, 60);
    
    /**
     * The relay network latency period.
     */
    public static final Setting<Integer> relayNetworkLatencyPeriod = new Setting<Integer>("relay.network.latency.period", Integer.class, 15);

    /**
     * The relay abort timeout.
     */
    public static final Setting<Integer> relayAbortTimeout = new Setting<Integer>("relay.abort-timeout", Integer.class, 10);

    /**
     * When set, the dealer address from the relay registration result is stored.
     */
    public static final Setting<Boolean> addressCreation = new Setting<Boolean>("relay.address-creation", Boolean.class);

    // DMS settings
    /** The dms admin email enabled. */
    public static final Setting<Boolean> dmsAdminEmailEnabled = new Setting<Boolean>("dms.admin.email.enabled", Boolean.class, Boolean.TRUE);

    /**
     * The dms url.
     */
    @Deprecated
    public static final Setting<String> dmsUrl = new Setting<String>("dms.url", String.class);

    /**
     * The initial country code for the DMS.
     */
    public static final Setting<String> dmsInitialCountryCode = new Setting<String>("dms.initial.country-code", String.class, "DEU");

    /**
     * Enables the stock query.
     */
    public static final Setting<Boolean> dmsStockQueryEnabled = new Setting<Boolean>("dms.stock-query.enabled", Boolean.class, Boolean.TRUE);

    /** Enables availability fake. */
    public static final Setting<Boolean> dmsStockQueryAvailabilityFake = new Setting<Boolean>("dms.stock-query.availability-fake", Boolean.class,
            Boolean.FALSE);

    /** Enables stock result. */
    public static final Setting<Boolean> dmsStockQueryReportStock = new Setting<Boolean>("dms.stock-query.report-stock", Boolean.class,
            Boolean.TRUE);

    /** Enables price result. */
    public static final Setting<Boolean> dmsStockQueryReportPrice = new Setting<Boolean>("dms.stock-query.report-price", Boolean.class,
            Boolean.TRUE);

    /** Enables the cache of stock query results. */
    public static final Setting<Boolean> dmsStockQueryCacheEnabled = new Setting<Boolean>("dms.stock-query.cache.enabled", Boolean.class,
            Boolean.TRUE);

    /** Logs the DMS requests and answers in full. */
    public static final Setting<Boolean> dmsVerboseLogging = new Setting<Boolean>("dms.verbose-logging", Boolean.class, Boolean.FALSE);

    /**
     * Enables order sending.
     */
    public static final Setting<Boolean> dmsOrderEnabled = new Setting<Boolean>("dms.order.enabled", Boolean.class, Boolean.FALSE);

    /**
     * The default is a plain service name string; only the key is read from configuration.
     */
    public static final Setting<String> dmsOrderService = new Setting<String>("dms.order.dms-service", String.class, "SparepartOrder");

    /**
     * Configures if we send the vin to the dms during order sending.
     */
    public static final Setting<Boolean> dmsOrderSubmitVin = new Setting<Boolean>("dms.order.submit-vin", Boolean.class, Boolean.TRUE);

    /**
     * A dummy VIN for order submission.
     */
    public static final Setting<String> dmsOrderDummyVin = new Setting<String>("dms.order.dummy-vin", String.class, "");

    /**
     * Enables or disables the https usage for the dms connection.
     */
    public static final Setting<Boolean> dmsConnectionUseHttps = new Setting<Boolean>("dms.connection.use-https", Boolean.class, Boolean.FALSE);

    /**
     * Timeout for establishing connection to dms.
     */
    public static final Setting<Integer> dmsConnectionConnectTimeout = new Setting<Integer>("dms.connection.connect-timeout", Integer.class, 2);

    /**
     * Timeout for reading result from dms.
     */
    public static final Setting<Integer> dmsConnectionReadTimeout = new Setting<Integer>("dms.connection.read-timeout", Integer.class, 30);

    /**
     * The dms connection network latency.
     */
    public static final Setting<Integer> dmsConnectionNetworkLatency = new Setting<Integer>("dms.connection.network-latency", Integer.class, 0);

    /**
     * Toggles reuse of dms connections.
     */
    public static final Setting<Boolean> dmsConnectionReuse = new Setting<Boolean>("dms.connection.reuse", Boolean.class, Boolean.TRUE);

    /**
     * Off by default, while proxyType itself defaults to "direct".
     */
    public static final Setting<Boolean> dmsConnectionUseProxy = new Setting<Boolean>("dms.connection.use-proxy", Boolean.class, Boolean.FALSE);
    public static final Setting<String> dmsConnectionUser = new Setting<String>("dms.connection.user", String.class);
    /**
     * Secret, with a null default.
     */
    public static final Setting<String> dmsConnectionPassword = new Setting<String>("dms.connection.password", String.class, null, true);

    /**
     * User for alter DMS.
     */
    public static final Setting<String> dmsAlterConnectionUser = new Setting<String>("dms.alter.connection.user", String.class);

    /**
     * Password for alter DMS.
     */
    public static final Setting<String> dmsAlterConnectionPassword = new Setting<String>("dms.alter.connection.password", String.class, null,
            true);

    /**
     * Enables or disables the availability check at the dms.
     */
    public static final Setting<Boolean> dmsAvailabilityCheckEnabled = new Setting<Boolean>("dms.availability-check.enabled", Boolean.class,
            Boolean.TRUE);

    /**
     * The reference unit for the pass module.
     */
    public static final Setting<String> dmsPassReferenceUnit = new Setting<String>("dms.pass.reference-unit", String.class, "");

    /**
     * The item used to check whether the BB connection works.
     */
    public static final Setting<String> dmsBbConnectivityCheckItem = new Setting<String>("dms.bb.connectivity-check.item", String.class,
            "056115561G");

    /**
     * Flag counterpart for dmsBbConnectivityCheckItem.
     */
    public static final Setting<Boolean> dmsBbConnectivityCheckItemVisible = new Setting<Boolean>("dms.bb.connectivity-check.item.visible",
            Boolean.class, Boolean.FALSE);

    /**
     * The default order category for BB.
     */
    public static final Setting<String> dmsBbDefaultOrderCategory = new Setting<String>("dms.bb.default-order-category", String.class, "WSO");

    // admin settings

    /**
     * The port the adminpage is listening on.
     */
    public static final Setting<Integer> adminPagePort = new Setting<Integer>("admin.adminpage.port", Integer.class, Integer.valueOf(40080));

    /**
     * Whether the adminpage is protected.
     */
    public static final Setting<Boolean> adminPageProtected = new Setting<Boolean>("admin.adminpage.protected", Boolean.class, Boolean.FALSE);

    /**
     * The admin email addresses.
     */
    public static final Setting<String[]> adminEmails = new Setting<String[]>("admin.emails", String[].class);

    /**
     * Whether the adminpage answers requests from other hosts than this one.
     */
    public static final Setting<Boolean> adminPageRemoteAccess = new Setting<Boolean>("admin.adminpage.remote-access", Boolean.class,
            Boolean.FALSE);

    // update settings
    // CHECKSTYLE:OFF
    public static final Setting<String> updateTokenUrl = new Setting<String>("update.token.url", String.class, "https://licenseserver.example");
    /**
     * The only Boolean setting in this group without a default, so getDefaultValue returns null.
     */
    public static final Setting<Boolean> updateLicenseServerAvailable = new Setting<Boolean>("update.licenseserver.available", Boolean.class);
    public static final Setting<String> updateTicketUrl = new Setting<String>("update.ticket.url", String.class,
            "https://updates-server.example/ticket/ticket");
    public static final Setting<String> updateSecureUpdatesUrl = new Setting<String>("update.secure-updates.url", String.class,
            "https://updates-server.example/secup/updates");
    /**
     * Connect, read and latency defaults here are 2, 3 and 15, the same as partslink24 and the
     * relay read timeout.
     */
    public static final Setting<Integer> updateConnectionConnectTimeout = new Setting<Integer>("update.connection.connect-timeout",
            Integer.class, 2);
    public static final Setting<Integer> updateConnectionReadTimeout = new Setting<Integer>("update.connection.read-timeout", Integer.class, 3);
    public static final Setting<Integer> updateConnectionNetworkLatency = new Setting<Integer>("update.connection.network-latency",
            Integer.class, 15);
    /**
     * Auto install is on by default; beta versions are off.
     */
    public static final Setting<Boolean> updateAutoinstall = new Setting<Boolean>("update.autoinstall", Boolean.class, Boolean.TRUE);
    public static final Setting<Boolean> updateBetaVersion = new Setting<Boolean>("update.betaversion", Boolean.class, Boolean.FALSE);
    /**
     * The check period of 86400 is 24 * 3600, and this 3600 is 1/24 of it.
     */
    public static final Setting<Integer> updateCheckInitialDelay = new Setting<Integer>("update.check.initial-delay", Integer.class, 3600);
    public static final Setting<Integer> updateCheckPeriod = new Setting<Integer>("update.check.period", Integer.class, 86400);
    /**
     * Long default 0L, boxed to Long. It is not null, unlike lastRegistrationTime.
     */
    public static final Setting<Long> updateCheckLastCheck = new Setting<Long>("update.check.last-check", Long.class, 0L);
    /**
     * No default; the value is kept as one unparsed String.
     */
    public static final Setting<String> updateComponentUpdateLevels = new Setting<String>("update.component-update-levels", String.class);
    /**
     * Hides the update links on the admin page.
     */
    public static final Setting<Boolean> updatesDisabled = new Setting<Boolean>("update.disabled", Boolean.class, Boolean.FALSE);

    // CHECKSTYLE:ON

    // Order Gateway Client specific settings
    /** The order gateway URL. */
    public static final Setting<String> orderGatewayUrl = new Setting<String>("order-gateway.url", String.class,
            "https://relay-server.example/order-gateway/");

    /**
     * Timeout for establishing connection to the order gateway.
     */
    public static final Setting<Integer> orderGatewayConnectTimeout = new Setting<Integer>("order-gateway.connection.connect-timeout",
            Integer.class, 10);

    /**
     * Timeout for reading result from the order gateway.
     */
    public static final Setting<Integer> orderGatewayReadTimeout = new Setting<Integer>("order-gateway.connection.read-timeout", Integer.class,
            30);

    /**
     * The order gateway network latency.
     */
    public static final Setting<Integer> orderGatewayNetworkLatency = new Setting<Integer>("order-gateway.connection.network-latency",
            Integer.class, 15);

    /**
     * Integer defaults are boxed from int literals.
     */
    public static final Setting<Integer> orderGatewayOrderListLimit = new Setting<Integer>("order-gateway.order-list.limit", Integer.class, 250);

    /**
     * The key mixes '-' and '_' and must be matched character for character.
     */
    public static final Setting<Integer> orderGatewayOpenOrdersCheckInterval = new Setting<Integer>("order-gateway.open-orders-check_interval",
            Integer.class, 60);

    /** The order gateway user (HTTP basic authentication; none when unset). */
    public static final Setting<String> orderGatewayUser = new Setting<String>("order-gateway.user", String.class);

    /** The order gateway password. */
    public static final Setting<String> orderGatewayPassword = new Setting<String>("order-gateway.password", String.class, null, true);

    /** A proxy used for the order gateway only (none when unset). */
    public static final Setting<String> orderGatewayProxyHost = new Setting<String>("order-gateway.proxy.host", String.class);

    public static final Setting<Integer> orderGatewayProxyPort = new Setting<Integer>("order-gateway.proxy.port", Integer.class);

    public static final Setting<String> orderGatewayProxyUser = new Setting<String>("order-gateway.proxy.user", String.class);

    public static final Setting<String> orderGatewayProxyPassword = new Setting<String>("order-gateway.proxy.password", String.class, null,
            true);

    /** Keeps the connections to the order gateway open between messages. */
    public static final Setting<Boolean> orderGatewayKeepAlive = new Setting<Boolean>("order-gateway.connection.keep-alive", Boolean.class,
            Boolean.TRUE);

    // Partslink24 specific settings

    /** The partslink24 URL. */
    public static final Setting<String> partslink24Url = new Setting<String>("partslink24.url", String.class,
            "https://www.partslink24.com/partslink24/order/poi/poiCall.do");

    /**
     * Timeout for establishing connection to partslink24.
     */
    public static final Setting<Integer> partslink24ConnectTimeout = new Setting<Integer>("partslink24.connection.connect-timeout",
            Integer.class, 2);

    /**
     * Timeout for reading result from partslink24.
     */
    public static final Setting<Integer> partslink24ReadTimeout = new Setting<Integer>("partslink24.connection.read-timeout", Integer.class,
            3);

    /**
     * The partslink24 network latency.
     */
    public static final Setting<Integer> partslink24NetworkLatency = new Setting<Integer>("partslink24.connection.network-latency",
            Integer.class, 15);

    // HTTP service settings

    /**
     * The port of the Connector's HTTP service.
     */
    public static final Setting<Integer> servicePort = new Setting<Integer>("service.port", Integer.class, Integer.valueOf(50080));

    /**
     * Whether communication with the Connector is encrypted.
     */
    public static final Setting<Boolean> serviceEncrypted = new Setting<Boolean>("service.encrypted", Boolean.class, Boolean.TRUE);

    /** The browser origins the HTTP service answers (CORS); none by default. */
    public static final Setting<String[]> serviceAllowedOrigins = new Setting<String[]>("service.allowed-origins", String[].class);

    // log settings

    public static final Setting<Boolean> logBusinesslogicAvailabilityCheckFinished = new Setting<Boolean>(
            "log.businesslogic-availabilitycheckfinished", Boolean.class, Boolean.TRUE);

    /**
     * Log levels are stored as Strings taken from log4j Level.toString(), for example "ERROR", not
     * as Level objects.
     */
    public static final Setting<String> logLevelMessenger = new Setting<String>("log.level.communication-with-messenger", String.class,
            Level.ERROR.toString());

    public static final Setting<String> logLevelMessengerKeepAlive = new Setting<String>("log.level.communication-with-messenger-keep-alive",
            String.class, Level.ERROR.toString());

    public static final Setting<String> logLevelDmsStatus = new Setting<String>("log.level.dms-status", String.class, Level.ERROR.toString());

    public static final Setting<String> logLevelHttpclient = new Setting<String>("log.level.httpclient", String.class, Level.ERROR.toString());

    public static final Setting<String> logLevelRelayclientStatus = new Setting<String>("log.level.relayclient-status", String.class,
            Level.ERROR.toString());

    /**
     * The only log level here that defaults to DEBUG.
     */
    public static final Setting<String> logLevelHeapSize = new Setting<String>("log.level.heap-size", String.class, Level.DEBUG.toString());

    public static final Setting<String> logLevelProxy = new Setting<String>("log.level.proxy", String.class, Level.ERROR.toString());

    // stock query status settings
    public static final Setting<String> statusStockqueryBrand = new Setting<String>("status.stockquery.brand", String.class);
    /**
     * Stock query status keys below have no default, except the part number.
     */
    public static final Setting<String> statusStockqueryCustomerContract = new Setting<String>("status.stockquery.customer.contract", String.class);
    public static final Setting<String> statusStockqueryCustomerNumber = new Setting<String>("status.stockquery.customer.number", String.class);
    public static final Setting<String> statusStockqueryDealerAccountLogin = new Setting<String>("status.stockquery.dealer.accountlogin",
            String.class);
    public static final Setting<String> statusStockqueryDealerNumber = new Setting<String>("status.stockquery.dealer.number", String.class);
    public static final Setting<String> statusStockqueryMarket = new Setting<String>("status.stockquery.market", String.class);

    /**
     * Default part number string used when none is configured.
     */
    public static final Setting<String> statusStockqueryPartno = new Setting<String>("status.stockquery.partno", String.class, "1234567");

    /**
     * Every factory below builds a fresh Setting on each call. Equality is by name, type, default
     * and secret flag, so two calls with the same arguments give equal settings that can replace
     * each other as map keys.
     */
    public static final Setting<String> brandSetting(String settingName, int index) {

        // No default is given, so the default value is null. Example: settingName "x", index 2
        // gives the key "dms.x.2.brand".
        return new Setting<String>(keyPrefix(settingName, index) + "brand", String.class);
    }

    public static final Setting<String> dealerSetting(String settingName, int index) {

        return new Setting<String>(keyPrefix(settingName, index) + "dealer", String.class);
    }

    /**
     * Boolean with no default, so the default is null rather than FALSE.
     */
    public static final Setting<Boolean> proxySetting(String settingName, int index) {

        return new Setting<Boolean>(keyPrefix(settingName, index) + "proxy", Boolean.class);
    }

    public static final Setting<String> typeSetting(String settingName, int index) {

        return new Setting<String>(keyPrefix(settingName, index) + "type", String.class);
    }

    public static final Setting<String> urlSetting(String settingName, int index) {

        return new Setting<String>(keyPrefix(settingName, index) + "url", String.class);
    }

    public static final Setting<String> userSetting(String settingName, int index) {

        return new Setting<String>(keyPrefix(settingName, index) + "user", String.class);
    }

    /**
     * Unlike the other per-platform settings, this one defaults to "" and is marked secret.
     */
    public static final Setting<String> passwordSetting(String settingName, int index) {

        return new Setting<String>(keyPrefix(settingName, index) + "password", String.class, "", true);
    }

    /**
     * Defaults to "", not null.
     */
    public static final Setting<String> nameSetting(String settingName, int index) {

        return new Setting<String>(keyPrefix(settingName, index) + "name", String.class, "");
    }

    /**
     * Separate from the numbered header keys; nothing here ties this count to header1 to header5.
     */
    public static final Setting<Integer> headerQtySetting(String settingName, int index) {

        return new Setting<Integer>(keyPrefix(settingName, index) + "headerQty", Integer.class);
    }

    /**
     * header1Setting to header5Setting only fix the header number; headerSetting builds the key.
     */
    public static final Setting<String> header1Setting(String settingName, int index) {

        return headerSetting(settingName, index, 1);
    }

    public static final Setting<String> header2Setting(String settingName, int index) {

        return headerSetting(settingName, index, 2);
    }

    public static final Setting<String> header3Setting(String settingName, int index) {

        return headerSetting(settingName, index, 3);
    }

    public static final Setting<String> header4Setting(String settingName, int index) {

        return headerSetting(settingName, index, 4);
    }

    public static final Setting<String> header5Setting(String settingName, int index) {

        return headerSetting(settingName, index, 5);
    }

    /**
     * The number is appended with no separator, so header 3 gives "...header3". Any int is
     * accepted, including 0 or negative numbers.
     */
    public static final Setting<String> headerSetting(String settingName, int index, int header) {

        return new Setting<String>(keyPrefix(settingName, index) + "header" + header, String.class);
    }

    public static final Setting<String> regionSetting(String settingName, int index) {

        return new Setting<String>(keyPrefix(settingName, index) + "region", String.class);
    }

    /**
     * The connectivity check item of a DMS platform.
     */
    public static final Setting<String> connectivityCheckItemSetting(String settingName, int index) {

        // The suffix contains a dot, so the key has one more segment than the other per-platform
        // keys.
        return new Setting<String>(keyPrefix(settingName, index) + "connectivity-check.item", String.class);
    }

    /**
     * The order categories of a DMS platform.
     */
    public static final Setting<String> orderCategoriesSetting(String settingName, int index) {

        return new Setting<String>(keyPrefix(settingName, index) + "order-categories", String.class);
    }

    public static final Setting<String> languageSetting(String settingName, int index) {

        return new Setting<String>(keyPrefix(settingName, index) + "language", String.class);
    }

    public static final Setting<String> marketSetting(String settingName, int index) {

        return new Setting<String>(keyPrefix(settingName, index) + "market", String.class);
    }

    public static final Setting<Boolean> onlineDiscountSetting(String settingName, int index) {

        return new Setting<Boolean>(keyPrefix(settingName, index) + "onlineDiscount", Boolean.class);
    }

    public static final Setting<Integer> printoutSetting(String settingName, int index) {

        return new Setting<Integer>(keyPrefix(settingName, index) + "printout", Integer.class);
    }

    public static final Setting<String> userIdSetting(String settingName, int index) {

        return new Setting<String>(keyPrefix(settingName, index) + "userId", String.class);
    }

    /** dms.X.i.enabled (read by the business logic into the DMS-BB and PaSS configs). */
    public static final Setting<Boolean> enabledSetting(String settingName, int index) {
        return new Setting<Boolean>(keyPrefix(settingName, index) + "enabled", Boolean.class);
    }

    public static final Setting<String> accessKeySetting(String settingName, int index) {
        return new Setting<String>(keyPrefix(settingName, index) + "accessKey", String.class, null, true);
    }

    public static final Setting<Boolean> secureSetting(String settingName, int index) {
        return new Setting<Boolean>(keyPrefix(settingName, index) + "secure", Boolean.class);
    }

    public static final Setting<String> certificateSetting(String settingName, int index) {
        return new Setting<String>(keyPrefix(settingName, index) + "certificate", String.class);
    }

    public static final Setting<String> protocolVersionSetting(String settingName, int index) {
        return new Setting<String>(keyPrefix(settingName, index) + "protocolVersion", String.class);
    }

    /**
     * Shared prefix "dms.<settingName>.<index>." for all per-platform keys. Dots inside
     * settingName add segments, and a negative index gives "dms.x.-1.".
     */
    private static final String keyPrefix(String settingName, int index) {
        return "dms." + settingName + "." + index + ".";
    }

    /** The name. */
    private String name;
    
    /** The type. */
    private Class<T> type;
    
    /** The default value. */
    private T defaultValue;
    
    /** The secret. */
    private boolean secret;
    
    /**
     * Instantiates a new setting.
     *
     * @param name the name
     * @param type the type
     */
    public Setting(String name, Class<T> type) {
        // Default null and not secret.
        this(name, type, null, false);
    }
    
    /**
     * Instantiates a new setting.
     *
     * @param name the name
     * @param type the type
     * @param defaultValue the default value
     */
    public Setting(String name, Class<T> type, T defaultValue) {
        // Not secret.
        this(name, type, defaultValue, false);
    }
    
    /**
     * Instantiates a new setting.
     *
     * @param name the name
     * @param type the type
     * @param defaultValue the default value
     * @param secret the secret
     */
    public Setting(String name, Class<T> type, T defaultValue, boolean secret) {
        // Nothing is checked here. name and type must be non-null, because hashCode, equals and
        // toString dereference them.
        this.name = name;
        this.type = type;
        // Held by reference. Array defaults such as availableLocales are the same object for every
        // reader, so changing the returned array changes the default.
        this.defaultValue = defaultValue;
        this.secret = secret;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the type.
     *
     * @return the type
     */
    public Class<T> getType() {
        return type;
    }

    /**
     * Gets the default value.
     *
     * @return the default value
     */
    public T getDefaultValue() {
        // Returns the stored object itself, not a copy.
        return defaultValue;
    }

    /**
     * Checks if is secret.
     *
     * @return true, if is secret
     */
    public boolean isSecret() {
        return secret;
    }
    
    /**
     * Example: "connector.locale(Locale)". An array type shows as "Locale[]".
     */
    @Override
    public String toString() {
        return name + "(" + type.getSimpleName() + ")";
    }
    
    /**
     * Only the name is hashed. Equal settings always share a name, so this agrees with equals.
     */
    @Override
    public int hashCode() {
        return name.hashCode();
    }
    
    @Override
    public boolean equals(Object o) {
        // Also false for null.
        if (!(o instanceof Setting)) {
            return false;
        }
        
        // The cast is unchecked. The type comparison below makes up for the erased parameter.
        Setting<?> other = (Setting<?>) o;
        
        // Mutual isAssignableFrom holds only for the same class. Array defaults are compared by
        // Object.equals, that is by identity, so two settings with separately built but identical
        // arrays are not equal.
        return this.name.equals(other.name)
                && this.type.isAssignableFrom(other.type) && other.type.isAssignableFrom(this.type)
                && (((this.defaultValue == null) && (other.defaultValue == null))
                || ((this.defaultValue != null) && this.defaultValue.equals(other.defaultValue)))
                && (this.secret == other.secret);
    }
    
}
