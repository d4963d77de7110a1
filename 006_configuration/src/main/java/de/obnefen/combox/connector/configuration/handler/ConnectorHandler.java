/*
 * Serves the DMS connector endpoint, and each request gets the JSON of a Connector and then
 * triggers container.reconfigure(). DELETE clears the settings of the dealer id in the path, and
 * PUT returns a default connector for the body's brand. POST is the main path. It collects the
 * type-specific settings, validates the fields, adds stale-key removals and brand-list updates,
 * and runs testConnection under DmsConfigManager.LOCK. It applies the collected settings only when
 * that test succeeds. The static URL fields are shared by all instances and are updated from
 * dealer 0.
 */
package de.obnefen.combox.connector.configuration.handler;

import static de.obnefen.combox.connector.configuration.message.MessageType.DANGER;
import static de.obnefen.combox.connector.configuration.message.MessageType.SUCCESS;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.TextUtils;
import de.obnefen.combox.connector.BrandRegistry;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.crypto.DmsConfigManager;
import de.obnefen.combox.connector.configuration.ConnectorConfigLoader;
import de.obnefen.combox.connector.configuration.DmsSettings;
import de.obnefen.combox.connector.configuration.message.Connector;
import de.obnefen.combox.connector.configuration.message.Message;
import de.obnefen.combox.connector.configuration.message.SpecificDmsBB;
import de.obnefen.combox.connector.configuration.message.SpecificObnefen;
import de.obnefen.combox.connector.configuration.message.SpecificPass20;
import de.obnefen.combox.connector.configuration.message.SpecificPass22;
import de.obnefen.combox.connector.dms.ConnectCheckInfo;
import de.obnefen.combox.connector.dms.DmsConfigFactory;
import de.obnefen.combox.connector.dms.DmsConnector;
import de.obnefen.combox.connector.dms.DmsObnefenConfig;
import de.obnefen.combox.connector.dms.LegacyConnector;
import de.obnefen.combox.connector.dms.OrderInfo;
import de.obnefen.combox.connector.dms.PassConnector;
import de.obnefen.combox.connector.dms.PrintoutType;
import de.obnefen.combox.connector.dms.ProtocolVersion;
import de.obnefen.combox.connector.message.DmsCommands;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler for DMS connector settings.
 */
public class ConnectorHandler extends AbstractSettingsHandler {
    private static final Logger LOG = LoggerFactory.getLogger(ConnectorHandler.class);
    /**
     * Static, so shared by every handler instance; putSpecificSettings overwrites one of them when
     * a POSTed connector id ends in ".0".
     */
    public static String dmsbbUrl = "http://dms.example:81";
    public static String pass20Url = "";
    public static String obnefenUrl = "";
    

    /**
     * Hold the service last fetched from the container by testConnection; each test fetches and
     * reassigns it.
     */
    private LegacyConnector dmsbbService;
    private DmsConnector obnefenService;
    private PassConnector pass20Service;

    /**
     * Instantiates a new connector handler.
     * 
     * @param container a settings container instance
     */
    public ConnectorHandler(final ConnectorContext container) {
        super(container);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        final ObjectMapper m = new ObjectMapper();
        final StringWriter w = new StringWriter();
        // A GET or other method skips every branch and returns this empty connector.
        Connector connector = new Connector();

        try {
            if (exchange.getRequestMethod().equalsIgnoreCase("DELETE")) {
                // The id is the text after "connector/" in the path, e.g. ".../connector/abc.2"
                // gives "abc.2".
                String id = exchange.getRequestURI().getPath().split("connector/")[1];
                new ConnectorConfigLoader(this.container).clearDealerSettings(id);

            } else if (exchange.getRequestMethod().equalsIgnoreCase("POST")) {
                String id = exchange.getRequestURI().getPath().split("connector/")[1];
                // The request body replaces the connector, so its messages and password arrive as
                // the client sent them.
                connector = m.readValue(exchange.getRequestBody(), Connector.class);

                DmsSettings dmsSettings = new DmsSettings(this.container, id);
                Map<Setting<?>, Object> settings = new HashMap<>();
                // The dealer number is the part after the first dot: "abc.2" gives 2. An id
                // without a dot or with a non-numeric part throws, and the catch turns that into a
                // DANGER message.
                int dealerId = Integer.parseInt(id.split("\\.")[1]);

                // The settings map is built before validation but applied only when the connection
                // test passes.
                settings.put(Setting.typeSetting(connector.brand, dealerId), connector.type.toString());
                settings.put(Setting.brandSetting(connector.brand, dealerId), connector.brand);
                settings.put(Setting.proxySetting(connector.brand, dealerId), connector.proxy);
                putSpecificSettings(settings, dmsSettings, id, connector, dealerId);

                // Messages carried in the request body are cleared so the reply holds only those
                // produced here.
                connector.messages.clear();
                connector.fieldMessages.clear();

                // Empty-field checks come first; validity is checked only when every field is
                // filled, and the connection test runs only when both checks leave fieldMessages
                // empty.
                connector.checkFieldsEmpty();
                if (connector.fieldMessages.isEmpty()) {
                    connector.checkFieldsValid();
                    if (connector.fieldMessages.isEmpty()) {
                        // Stored dealer keys that this POST did not produce are added to the map
                        // for removal before the brand lists join it.
                        removeStaleKeys(settings, dmsSettings);
                        putBrandSettings(settings, connector);

                        LOG.info("testConnection() ...");
                        
                        // The brand is configured with the proposed proxy before the test; on
                        // failure refreshBrand is called for the same id.
                        DmsConfigManager.configureBrand(connector.id, connector.proxy, container);
                        boolean connectionOk = testConnection(connector, dmsSettings, settings, dealerId);

                        if (connectionOk) {
                            LOG.info("Connection test for DMS was successful. Saving settings ...");
                            // The whole map, with dealer fields, null-valued stale keys, brand
                            // lists and any DMS name set during the test, is applied in one call.
                            this.container.applySettings(settings);
                            connector.messages.add(new Message(SUCCESS, this.container.getMessage(this.container
                                .getSetting(Setting.connectorLocale), "adminpage.settings.proxytest.response.good")));
                        } else {
                            DmsConfigManager.refreshBrand(connector.id, this.container);
                            LOG.info("Connection test for DMS was not successfull. Settings will not be saved.");
                            connector.messages.add(new Message(DANGER, this.container.getMessage(this.container
                                .getSetting(Setting.connectorLocale), "adminpage.settings.proxytest.response.fail")));
                            LOG.warn("Connection test for DMS unexpected");
                        }

                        if (connector.obnefen != null) {
                            // Masks the password in the reply. A non-empty one becomes
                            // MASKED_PASSWORD, which putSpecificSettings recognises on a later
                            // POST and swaps for the stored value.
                            connector.obnefen.password = StringUtils.isEmpty(connector.obnefen.password) ? "" : MASKED_PASSWORD;
                        }
                        LOG.info("testConnection() finished");
                    } else {
                        connector.messages.add(new Message(DANGER, this.container.getMessage(this.container.getSetting(Setting.connectorLocale),
                            "adminpage.settings.brands.customHeader.msg.invalidCharacter")));
                    }
                } else {
                    connector.messages.add(new Message(DANGER, this.container.getMessage(this.container.getSetting(Setting.connectorLocale),
                        "adminpage.settings.mainDMS.empty.error")));
                    // Joins the names of the empty fields with ", " for the warning log, e.g.
                    // "url, dealer".
                    StringBuffer sb = new StringBuffer();
                    for (String fieldName : connector.fieldMessages.keySet()) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(fieldName);
                    }
                    LOG.warn("not all fields filled: {}", sb.toString());
                }
            } else if (exchange.getRequestMethod().equalsIgnoreCase("PUT")) {
                JsonNode node = m.readTree(exchange.getRequestBody()).path("brand");
                // path() gives a missing node when "brand" is absent, so textValue() passes null
                // to the lookup.
                Brand brand = Brand.getByUser24(node.textValue());
                connector = new ConnectorConfigLoader(this.container).createDefaultConnector(brand, 1);
            }
        } catch (Exception e) {
            LOG.debug("Error parsing settings", e);
            // The exception text is HTML-escaped and added to whichever connector is current,
            // possibly the one parsed from the body.
            connector.messages.add(new Message(DANGER, TextUtils.escapeHtml(e.getMessage())));
        } finally {
            m.writeValue(w, connector);
            ResponseWriter.sendJson(exchange, w.toString());

            // Runs after every request, whatever its method or outcome, and only after the reply
            // has been sent.
            this.container.reconfigure();
        }
    }

    /**
     * Stale keys are stored dealer settings that are missing from the configured settings.
     */
    private void removeStaleKeys(Map<Setting<?>, Object> configuredSettings, final DmsSettings dmsSettings) {
        // getDealerSettings supplies the stored keys by name; each name also present in the
        // configured map is dropped, and what remains counts as stale.
        Map<String, String> toBeRemoved = dmsSettings.getDealerSettings();
        for (Setting<?> setting : configuredSettings.keySet()) {
            // A key whose stored value is null stays in the candidate set, so it is marked for
            // removal as well.
            if (toBeRemoved.get(setting.getName()) != null) {
                toBeRemoved.remove(setting.getName());
            }
        }

        for (String key : toBeRemoved.keySet()) {
            // Each stale key enters the map with a null value under an Object-typed Setting built
            // from its raw name.
            configuredSettings.put(new Setting<Object>(key, Object.class), null);
            LOG.debug("Key to be removed: " + key);
        }
    }

    @SuppressWarnings("unchecked")
    private void putBrandSettings(Map<Setting<?>, Object> settings, Connector connector) {
        List<Setting<String[]>> baseKeys = new ArrayList<Setting<String[]>>();
        baseKeys.add(Setting.allBrands);
        baseKeys.add(Setting.dmsBrands);
        baseKeys.add(Setting.dmsOrderBrands);
        baseKeys.add(Setting.customBrands);

        // The disabled set is read once and only gates the two DMS lists below.
        Set<String> disabledBrands = BrandRegistry.toSet(container.getSetting(Setting.disabledBrands));
        for (Setting<String[]> baseKey : baseKeys) {
            // TreeSet sorts the codes and ignores a second copy, so saving a brand that is already
            // listed leaves the list unchanged.
            Set<String> currentBrands = new TreeSet<String>(Arrays.asList(BrandRegistry.getBrands(this.container, baseKey)));
            // allBrands and customBrands always get the brand, while dmsBrands and dmsOrderBrands
            // get it only when it is not disabled. A disabled brand therefore lands in two of the
            // four lists.
            if (baseKey == Setting.allBrands || baseKey == Setting.customBrands) {
                currentBrands.add(connector.brand);
            } else if (!disabledBrands.contains(connector.brand)) {
                currentBrands.add(connector.brand);
            }
            settings.put(baseKey, currentBrands.toArray(new String[currentBrands.size()]));
        }
    }

    private void putSpecificSettings(Map<Setting<?>, Object> settings, final DmsSettings dmsSettings, String id, Connector connector, int dealerId) {
        SpecificDmsBB dmsbb;
        SpecificObnefen obnefen;
        SpecificPass20 pass20;
        SpecificPass22 pass22;
        // Each type writes its own sub-object's fields under keys built from brand and dealer
        // number; if that sub-object is null the POST throws and ends in the catch.
        switch (connector.type) {
        case DMSBB:
            dmsbb = connector.dmsbb;
            settings.put(Setting.urlSetting(connector.brand, dealerId), dmsbb.url);
            settings.put(Setting.dealerSetting(connector.brand, dealerId), dmsbb.dealer);
            settings.put(Setting.regionSetting(connector.brand, dealerId), dmsbb.region);
            settings.put(Setting.connectivityCheckItemSetting(connector.brand, dealerId), dmsbb.connectCheckItem);
            settings.put(Setting.orderCategoriesSetting(connector.brand, dealerId), dmsbb.orderCategory);    
            // Only dealer 0, with an id ending in ".0", updates the shared static URL.
            if (id.endsWith(".0")) { dmsbbUrl = dmsbb.url; }
            break;
        case OBNEFEN:
            obnefen = connector.obnefen;
            settings.put(Setting.urlSetting(connector.brand, dealerId), obnefen.url);
            // stripToNull turns a blank user into null.
            settings.put(Setting.userSetting(connector.brand, dealerId), StringUtils.stripToNull(obnefen.user));            
            String plainPassword = obnefen.password;
            // A value equal to MASKED_PASSWORD is the placeholder from an earlier reply, so the
            // stored password is kept. Any other value is stripped, and a blank one becomes null.
            if (!MASKED_PASSWORD.equals(plainPassword)) {
                plainPassword = StringUtils.stripToNull(plainPassword);
                settings.put(Setting.passwordSetting(connector.brand, dealerId), plainPassword);
            } else {
                plainPassword = (String) container.getSetting(Setting.passwordSetting(connector.brand, dealerId));
                settings.put(Setting.passwordSetting(connector.brand, dealerId), plainPassword);
            }
            settings.put(Setting.dealerSetting(connector.brand, dealerId), obnefen.dealer);
            // headerQty and the five headers are saved as sent; only header1 to header5 go into
            // the test config.
            settings.put(Setting.headerQtySetting(connector.brand, dealerId), connector.obnefen.headerQty);            
            settings.put(Setting.header1Setting(connector.brand, dealerId), connector.obnefen.header1);
            settings.put(Setting.header2Setting(connector.brand, dealerId), connector.obnefen.header2);
            settings.put(Setting.header3Setting(connector.brand, dealerId), connector.obnefen.header3);
            settings.put(Setting.header4Setting(connector.brand, dealerId), connector.obnefen.header4);
            settings.put(Setting.header5Setting(connector.brand, dealerId), connector.obnefen.header5);
            if (id.endsWith(".0")) { obnefenUrl = obnefen.url; }
            break;
        case PASS20:
            pass20 = connector.pass20;
            settings.put(Setting.urlSetting(connector.brand, dealerId), pass20.url);
            settings.put(Setting.userIdSetting(connector.brand, dealerId), pass20.userId);
            settings.put(Setting.languageSetting(connector.brand, dealerId), pass20.language);
            settings.put(Setting.dealerSetting(connector.brand, dealerId), pass20.dealer);
            settings.put(Setting.marketSetting(connector.brand, dealerId), pass20.market);
            settings.put(Setting.onlineDiscountSetting(connector.brand, dealerId), pass20.onlineDiscount);
            if (id.endsWith(".0")) { pass20Url = pass20.url; }
            break;
        case PASS22:
            pass22 = connector.pass22;
            settings.put(Setting.urlSetting(connector.brand, dealerId), pass22.url);
            settings.put(Setting.userIdSetting(connector.brand, dealerId), pass22.userId);
            settings.put(Setting.languageSetting(connector.brand, dealerId), pass22.language);
            settings.put(Setting.dealerSetting(connector.brand, dealerId), pass22.dealer);
            settings.put(Setting.marketSetting(connector.brand, dealerId), pass22.market);
            settings.put(Setting.printoutSetting(connector.brand, dealerId), pass22.printout);
            settings.put(Setting.onlineDiscountSetting(connector.brand, dealerId), pass22.onlineDiscount);            
            if (id.endsWith(".0")) { pass20Url = pass22.url; }
            break;
        }
    }

    /**
     * Tests if the DMS is available with given settings.
     * 
     * @param dealerId the current dealer id
     * @return true if the DMS was available
     */
    private boolean testConnection(final Connector connector, final DmsSettings dms, final Map<Setting<?>, Object> settings, int dealerId) {
    	// Availability tests run one at a time, together with anything else that holds
    	// DmsConfigManager.LOCK.
    	synchronized (DmsConfigManager.LOCK) {
	        ConnectCheckInfo rb;
	        DmsObnefenConfig obnefenRequest;
	        OrderInfo pass;
	        // Any exception from a lookup, prepare or check call makes the test fail; true is
	        // returned only when the switch completes without one.
	        try {
	            switch (connector.type) {
	            case DMSBB:
	                rb = new ConnectCheckInfo();
	                rb.brand = Brand.getByUser24(connector.brand);
	                rb.dealerNumber = connector.dmsbb.dealer;
	                rb.clientCode = connector.dmsbb.region;
	                rb.connectCheckItem = connector.dmsbb.connectCheckItem; 
	                rb.url = connector.dmsbb.url;
	                rb.orderCategory = connector.dmsbb.orderCategory;
	                rb.useProxy = connector.proxy;
	                // configId is the DmsSettings dealer id, not the parsed dealerId passed in.
	                rb.configId = dms.dealerId;
	                // The service comes from the container on each test, and a throwing prepare
	                // counts as failure.
	                dmsbbService = (LegacyConnector)this.container.getService(LegacyConnector.class);
	                dmsbbService.prepare(rb);
	                break;
	            case OBNEFEN:
	                // The password is read from the settings map, so a masked placeholder has
	                // already been replaced by the stored value.
	                obnefenRequest = DmsConfigFactory.createTestConfig(Brand.getByUser24(connector.brand), connector.obnefen.url, connector.proxy, dms.dealerId, connector.obnefen.user,
	                    (String)settings.get(Setting.passwordSetting(connector.brand, dealerId)), true, connector.obnefen.header1,connector.obnefen.header2,connector.obnefen.header3,connector.obnefen.header4, 
	                        connector.obnefen.header5);
	                obnefenService = (DmsConnector)this.container.getService(DmsConnector.class);
	                obnefenService.checkAvailability(obnefenRequest);
	                
	                // fetch commands for Obnefen versions above 2.1
	                if(obnefenRequest.protocolVersion.compareTo("2.1") > 0){
	                    obnefenRequest.commandsChecked= false;
	                    DmsCommands commandInfo = obnefenService.commandsAvailable(obnefenRequest);
	                    settings.put(Setting.nameSetting(connector.brand, dealerId), commandInfo.dmsName);                    
	                }
	                                
                    
	                break;
	            case PASS20:
	                pass = new OrderInfo();
	                pass.brand = Brand.getByUser24(connector.brand);
	                pass.market = connector.pass20.market;
	                pass.dealerNumber = connector.pass20.dealer;
	                pass.language = connector.pass20.language;
	                pass.userId = connector.pass20.userId;	                
	                pass.protocol = ProtocolVersion.PASS_20;
	                pass.url = connector.pass20.url;
	                pass.useProxy = connector.proxy;
	                // A missing onlineDiscount counts as false.
	                pass.onlineDiscountEnabled = (connector.pass20.onlineDiscount == null ? false : connector.pass20.onlineDiscount.booleanValue());
	                pass.configId = dms.dealerId;
	                pass20Service = (PassConnector)this.container.getService(PassConnector.class);
	                pass20Service.prepare(pass);
	                break;
	            case PASS22:
	                pass = new OrderInfo();
	                pass.brand = Brand.getByUser24(connector.brand);
	                pass.market = connector.pass22.market;
	                pass.dealerNumber = connector.pass22.dealer;
	                pass.language = connector.pass22.language;
	                pass.userId = connector.pass22.userId;
	                // The printout number is converted to its string code for lookup, e.g. 2
	                // becomes "2"; a null printout throws, and the catch reports the test as
	                // failed.
	                pass.printoutType = PrintoutType.fromCode(Integer.toString(connector.pass22.printout.intValue()));
	                pass.protocol = ProtocolVersion.PASS_22;
	                pass.url = connector.pass22.url;
	                pass.configId = dms.dealerId;
	                pass.useProxy = connector.proxy;
	                pass.onlineDiscountEnabled = (connector.pass22.onlineDiscount == null ? false : connector.pass22.onlineDiscount.booleanValue());
	                pass20Service = (PassConnector)this.container.getService(PassConnector.class);
	                pass20Service.prepare(pass);
	                break;
	            }
	
	            LOG.debug("DMS availability test check for {} successful", connector.brand);
	
	            return true;
	        } catch (Exception e) {
	            // The exception is logged only through string concatenation, with no stack trace.
	            LOG.error("DMS availability test check failed " + e);
	            return false;
	        }
    	}
    }
}
