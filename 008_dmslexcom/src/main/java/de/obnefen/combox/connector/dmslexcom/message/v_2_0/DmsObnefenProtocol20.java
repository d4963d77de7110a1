/*
 * Implements the connector operations over HTTP with one shared JAXB context built from the
 * message base class. DMSMessageConverter builds requests and reads replies, and exchangeMessage
 * does the marshalling, URL suffix lookup, sending and version check for every call.
 * commandsAvailable fills a per-URL command cache that later calls consult, and checkAvailability
 * stores the normalized protocol version in the config that converters stamp into each request.
 * Without those two running first, no command is rejected by the cache and requests carry whatever
 * version the config already held.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_0;

import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.ConnectorProtocol;
import de.obnefen.combox.connector.dmslexcom.DmsHttpSender;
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

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ObneFen 2.0 binding of the order protocol. Each operation checks the cached command list,
 * exchanges one XML message over HTTP, and turns an error element into ConnectorException.
 */
public class DmsObnefenProtocol20 implements ConnectorProtocol, DmsConnector {
    private static final Logger LOG = LoggerFactory.getLogger(DmsObnefenProtocol20.class);

    private ConnectorContext connectorConfig;
    private DmsHttpSender httpTransport;
    /**
     * Built once and shared; marshallers and unmarshallers are created per exchange, since those
     * are not thread-safe while the context is.
     */
    private JAXBContext jaxbContext;
    /**
     * Command lists keyed by DMS URL, so one instance can serve several endpoints; the
     * synchronized wrapper lets concurrent calls read and write it.
     */
    private Map<String, List<String>> availableCommandsByUrl;

    public DmsObnefenProtocol20(ConnectorContext connectorConfig, DmsHttpSender httpTransport) {
        this.connectorConfig = connectorConfig;
        this.httpTransport = httpTransport;
        this.availableCommandsByUrl = Collections.synchronizedMap(new HashMap<String, List<String>>());

        try {
            // Binding DMSMessageXml pulls in every message class through its @XmlSeeAlso list; a
            // failure is logged and rethrown, so construction never yields an object without a
            // context.
            this.jaxbContext = JAXBContext.newInstance(DMSMessageXml.class);
        } catch(JAXBException ex) {
            LOG.error("Cannot initialize DMS protocol 1.1", ex);
            throw new ConnectorException("Cannot initialize DMS protocol 1.1", ex);
        }
    }

    /**
     * Converters copy context.protocolVersion into later requests, so this call sets the version
     * they send.
     */
    @Override
    public void checkAvailability(DmsObnefenConfig context) {
        context.protocolVersion = commandsAvailable(context).protocolVersion;
    }

    /**
     * Caches the returned list under context.url, replacing any earlier list for that URL, and
     * returns it with the normalized version. An error element or any other reply type throws
     * without touching the cache.
     */
    @Override
    public DmsCommands commandsAvailable(DmsObnefenConfig context) {
        DMSMessageXml xml = exchangeMessage(DMSMessageConverter.createCommandsAvailable(), context, "commands-available");
        if (xml instanceof CommandsAvailableResponseXml) {
            List<String> list = DMSMessageConverter.convertCommandsAvailable((CommandsAvailableResponseXml) xml);
            availableCommandsByUrl.put(context.url, list);
            DmsCommands result = new DmsCommands();
            result.commands = list;
            result.protocolVersion = normalizeVersion(xml.version);
            return result;
        } else if (xml instanceof ErrorResponseXml) {
            ErrorResponseXml errorXml = (ErrorResponseXml) xml;
            throw new ConnectorException("Error in commands-available: " + errorXml.message);
        } else {
            throw new ConnectorException("Unexpected response type in commands-available: " + xml.getClass().getName());
        }
    }

    /**
     * Maps "1.1" and "2.0" to "2.0"; any other value, "2.1" included, is logged as an error and
     * returned unchanged. version is never null here, because exchangeMessage has already rejected
     * a reply without a supported version.
     */
    private String normalizeVersion(String version) {
        switch (version) {
            case "1.1":
            case "2.0":
                return "2.0";
            default:
                LOG.error("Unexpected LC protocol version '" + version + "'");
                return version;
        }
    }

    @Override
    public StockResponse stockInformation(StockRequest request, DmsObnefenConfig context) {
        checkCommandAvailable("stock-information", context);
        DMSMessageXml xml = exchangeMessage(DMSMessageConverter.convertStockInformation(request, context), context, "stock-information");
        if (xml instanceof StockInformationResponseXml) {
            return DMSMessageConverter.convertStockInformation((StockInformationResponseXml) xml);
        } else if (xml instanceof ErrorResponseXml) {
            ErrorResponseXml errorXml = (ErrorResponseXml) xml;
            throw new ConnectorException("Error in stock information: " + errorXml.message);
        } else {
            throw new ConnectorException("Unexpected response type in stock-information: " + xml.getClass().getName());
        }
    }

    @Override
    public OrderListResponse listOrders(VehicleRequest request, DmsObnefenConfig context) {
        checkCommandAvailable("order-list", context);
        DMSMessageXml xml = exchangeMessage(DMSMessageConverter.convertOrderList(request, context), context, "order-list");
        if (xml instanceof OrderListResponseXml) {
            return DMSMessageConverter.convertOrderList((OrderListResponseXml) xml);
        } else if (xml instanceof ErrorResponseXml) {
            ErrorResponseXml errorXml = (ErrorResponseXml) xml;
            throw new ConnectorException("Error in orders list: " + errorXml.message);
        } else {
            throw new ConnectorException("Unexpected response type in orders-list: " + xml.getClass().getName());
        }
    }

    @Override
    public OrderDetail getOrder(String orderId, DmsObnefenConfig context) {
        checkCommandAvailable("order-get", context);
        DMSMessageXml xml = exchangeMessage(DMSMessageConverter.convertOrderGet(orderId, context), context, "order-get");
        if (xml instanceof OrderGetResponseXml) {
            return DMSMessageConverter.convertOrderGet((OrderGetResponseXml) xml);
        } else if (xml instanceof ErrorResponseXml) {
            ErrorResponseXml errorXml = (ErrorResponseXml) xml;
            throw new ConnectorException("Error in order get: " + errorXml.message);
        } else {
            throw new ConnectorException("Unexpected response type in order-get: " + xml.getClass().getName());
        }
    }

    @Override
    public OrderResult createOrder(CustomerLookup request, DmsObnefenConfig context) {
        checkCommandAvailable("order-create", context);
        DMSMessageXml xml = exchangeMessage(DMSMessageConverter.convertOrderCreate(request, context), context, "order-create");
        if (xml instanceof OrderCreateResponseXml) {
            return DMSMessageConverter.convertOrderCreate((OrderCreateResponseXml) xml);
        } else if (xml instanceof ErrorResponseXml) {
            ErrorResponseXml errorXml = (ErrorResponseXml) xml;
            throw new ConnectorException("Error in order create: " + errorXml.message);
        } else {
            throw new ConnectorException("Unexpected response type in order-create: " + xml.getClass().getName());
        }
    }

    @Override
    public OrderResponse appendOrder(OrderRequest request, DmsObnefenConfig context) {
        // This reserved order id is refused before the command check and before any HTTP traffic.
        if ("pl24connect_DUMMY_ORDER_ID".equals(request.orderId)) {
            throw new ConnectorException("OrderId 'pl24connect_DUMMY_ORDER_ID' is permitted only for ObneFen 3.0");
        }
        checkCommandAvailable("order-append", context);
        DMSMessageXml xml = exchangeMessage(DMSMessageConverter.convertOrderAppend(request, context), context, "order-append");
        if (xml instanceof OrderAppendResponseXml) {
            return DMSMessageConverter.convertOrderAppend((OrderAppendResponseXml) xml);
        } else if (xml instanceof ErrorResponseXml) {
            ErrorResponseXml errorXml = (ErrorResponseXml) xml;
            throw new ConnectorException("Error in order-append: " + errorXml.message);
        } else {
            throw new ConnectorException("Unexpected response type in order-append: " + xml.getClass().getName());
        }
    }

    @Override
    public OrderUpdateResponse submitOrder(OrderEditRequest request, DmsObnefenConfig context) {
        throw new ConnectorException("ObneFen Spec. 2.0 doesn't support order-submit!");
    }

    /**
     * Rejects a command only when a list is cached for this URL and lacks it; with no cached list,
     * for example before commandsAvailable has run or after it failed, every command passes.
     */
    private void checkCommandAvailable(String command, DmsObnefenConfig context) {
        List<String> list = availableCommandsByUrl.get(context.url);
        if (list != null && !list.contains(command)) {
            throw new ConnectorException("Command '" + command + "' is not available in DMS");
        }
    }

    /**
     * The URL suffix comes from the setting "dms.url-suffix." plus the command, e.g.
     * "dms.url-suffix.order-get" for getOrder. The reply must unmarshal to a DMSMessageXml
     * subclass whose version is in SUPPORTED_VERSIONS; a reply versioned "3.0" or without a
     * version throws. JAXB and StAX failures are wrapped in ConnectorException.
     */
    private DMSMessageXml exchangeMessage(DMSMessageXml request, DmsObnefenConfig context, String command) {
        try {
            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            StringWriter writer = new StringWriter();
            marshaller.marshal(request, writer);

            String requestXml = writer.toString();
            String urlSuffix = (String) connectorConfig.getSetting(new Setting<>("dms.url-suffix." + command, String.class));
            String responseXml = httpTransport.sendRequest(requestXml, context, urlSuffix);

            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            // the response is parsed without DTDs and external entities
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            DMSMessageXml response = (DMSMessageXml) unmarshaller.unmarshal(inputFactory.createXMLStreamReader(new StringReader(responseXml)));
            if (!DMSMessageConverter.SUPPORTED_VERSIONS.contains(response.version)) {
                throw new ConnectorException("Unexpected DMS protocol version " + response.version);
            }
            return response;
        } catch (JAXBException | XMLStreamException ex) {
            throw new ConnectorException("Error generating or parsing XML", ex);
        }
    }

}
