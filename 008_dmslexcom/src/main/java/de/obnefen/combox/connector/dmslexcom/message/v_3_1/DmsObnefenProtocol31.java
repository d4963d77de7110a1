/*
 * Talks to a DMS using protocol version 3.1 over HTTP. Each public operation checks the command
 * against a per-URL cache of commands the DMS has reported, builds a JAXB request with
 * DmsMessageConverter31, sends it through sendAndReceive, and then either maps the typed reply
 * back or throws ConnectorException for an error reply or an unexpected type. The JAXB context and
 * schema are built once in the constructor and shared by every call, while a marshaller and an
 * unmarshaller are created fresh for each exchange. Only commandsAvailable fills the command
 * cache, so until it has run for a URL, every command check passes. The country sent with each
 * request comes from the dmsInitialCountryCode connector setting.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_1;

import de.obnefen.combox.support.JaxbExceptions;
import de.obnefen.combox.support.SchemaBuilder;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ConnectorProtocol;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.dmslexcom.DmsHttpSender;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.CommandsAvailableLc31ResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.DmsMessageLc31Xml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.ErrorLc31ResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.OrderAppendLc31RequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.OrderAppendLc31ResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.OrderGetLc31ResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.OrderListLc31RequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.OrderListLc31ResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.OrderSubmitLc31RequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.OrderSubmitLc31ResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.StockInformationLc31RequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.StockInformationLc31ResponseXml;
import de.obnefen.combox.connector.dms.DmsConnector;
import de.obnefen.combox.connector.dms.DmsObnefenConfig;
import de.obnefen.combox.connector.message.DmsCommands;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.CustomerLookup;
import de.obnefen.combox.connector.message.OrderResult;
import de.obnefen.combox.connector.message.OrderDetailRequest;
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
import javax.xml.validation.Schema;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementiert die DMS-Protokollvariante 3.1.
 *
 */
public class DmsObnefenProtocol31 implements ConnectorProtocol, DmsConnector {
    private static final Logger log = LoggerFactory.getLogger(DmsObnefenProtocol31.class);
    private ConnectorContext connectorConfig;
    private DmsHttpSender transport;
    private JAXBContext jaxbContext;
    /**
     * Schema generated from the JAXB context; it is set on both the marshaller and the
     * unmarshaller, so outgoing and incoming XML are validated against it.
     */
    private Schema schema;
    /**
     * Keyed by requestContext.url. A missing entry means the DMS at that URL has not been queried
     * yet, and checkCommandAvailable then allows every command.
     */
    private Map<String, List<String>> availableCommandsByUrl;

    public DmsObnefenProtocol31(ConnectorContext connectorConfig, DmsHttpSender transport) {
        this.connectorConfig = connectorConfig;
        this.transport = transport;
        // The synchronized wrapper makes each single get or put atomic, so cache writes from
        // commandsAvailable and reads from checkCommandAvailable cannot corrupt the map if calls
        // overlap.
        this.availableCommandsByUrl = Collections.synchronizedMap(new HashMap());
        try {
            // Every failure here, including schema generation, is rethrown as ConnectorException,
            // so a construction that succeeds always has both jaxbContext and schema set.
            this.jaxbContext = JAXBContext.newInstance(new Class[] { DmsMessageLc31Xml.class });
            log.debug("DmsObnefenProtocol31: Generating schema ...");
            this.schema = SchemaBuilder.createSchema(this.jaxbContext);
            log.debug("DmsObnefenProtocol31: Schema generated successfully");
        }
        catch (Exception exception) {
            log.error("Cannot initialize DMS protocol 3.1", exception);
            throw new ConnectorException("Cannot initialize DMS protocol 3.1", exception);
        }
    }

    /**
     * Queries the DMS for its commands and stores the reported protocol version in the request context.
     */
    @Override
    public void checkAvailability(DmsObnefenConfig requestContext) {
        // Besides reading the version, this refreshes the command cache for requestContext.url as
        // a side effect of commandsAvailable.
        DmsCommands result = this.commandsAvailable(requestContext);
        requestContext.protocolVersion = result.protocolVersion;
    }

    /**
     * Returns a list of commands available on this DMS.
     */
    @Override
    public DmsCommands commandsAvailable(DmsObnefenConfig requestContext) {
        DmsMessageLc31Xml commandsAvailableRequestMessage = DmsMessageConverter31.createCommandsAvailable();
        DmsMessageLc31Xml responseMessage = this.sendAndReceive(commandsAvailableRequestMessage, requestContext, "commands-available");
        if (responseMessage instanceof CommandsAvailableLc31ResponseXml) {
            List<String> commands = DmsMessageConverter31.convertCommandsAvailable((CommandsAvailableLc31ResponseXml)responseMessage);
            // Replaces any list cached earlier for this URL. Later calls to checkCommandAvailable
            // for the same URL are judged against this list.
            this.availableCommandsByUrl.put(requestContext.url, commands);
            DmsCommands commandsAvailableResult = new DmsCommands();
            commandsAvailableResult.commands = commands;
            // sendAndReceive has already rejected every version other than "3.1", so the version
            // stored here is "3.1".
            commandsAvailableResult.protocolVersion = responseMessage.getVersion();
            commandsAvailableResult.dmsName = ((CommandsAvailableLc31ResponseXml)responseMessage).getDmsName();
            return commandsAvailableResult;
        }
        if (responseMessage instanceof ErrorLc31ResponseXml) {
            ErrorLc31ResponseXml er = (ErrorLc31ResponseXml)responseMessage;
            throw new ConnectorException("Error in commands-available: " + er.getMessage());
        }
        throw new ConnectorException("Unexpected response type in commands-available: " + responseMessage.getClass().getName());
    }

    @Override
    public StockResponse stockInformation(StockRequest accessTokens, DmsObnefenConfig requestContext) {
        this.checkCommandAvailable("stock-information", requestContext);
        // The same stockItems map is passed to the request conversion and to the response
        // conversion, which links the reply back to the items that were requested.
        Map stockItems = DmsMessageConverter31.prepareStockItems(accessTokens);

        StockInformationLc31RequestXml message = DmsMessageConverter31.convertStockInformation(accessTokens, stockItems, requestContext);
        // The country always comes from the connector setting and overrides whatever the converter
        // filled in. It is null when the setting is absent.
        message.setCountry(this.currentCountryCode());

        DmsMessageLc31Xml responseMessage = this.sendAndReceive(message, requestContext, "stock-information");
        if (responseMessage instanceof StockInformationLc31ResponseXml) {
            StockResponse stockInformationResult = DmsMessageConverter31.convertStockInformation((StockInformationLc31ResponseXml)responseMessage, accessTokens, stockItems);
            return stockInformationResult;
        }
        if (responseMessage instanceof ErrorLc31ResponseXml) {
            ErrorLc31ResponseXml er = (ErrorLc31ResponseXml)responseMessage;
            throw new ConnectorException("Error in stock information: " + er.getMessage());
        }
        throw new ConnectorException("Unexpected response type in stock-information: " + responseMessage.getClass().getName());
    }

    @Override
    public OrderListResponse listOrders(VehicleRequest orderListRequest, DmsObnefenConfig requestContext) {
        this.checkCommandAvailable("order-list", requestContext);
        OrderListLc31RequestXml rootXml = DmsMessageConverter31.convertOrderList(orderListRequest, requestContext);
        // The country is set after conversion, as in the other request builders, and is null when
        // the setting is missing.
        rootXml.setCountry(this.currentCountryCode());
        DmsMessageLc31Xml responseMessage = this.sendAndReceive(rootXml, requestContext, "order-list");
        if (responseMessage instanceof OrderListLc31ResponseXml) {
            OrderListResponse orderListResult = DmsMessageConverter31.convertOrderList((OrderListLc31ResponseXml)responseMessage);
            return orderListResult;
        }
        if (responseMessage instanceof ErrorLc31ResponseXml) {
            ErrorLc31ResponseXml er = (ErrorLc31ResponseXml)responseMessage;
            throw new ConnectorException("Error in orders list: " + er.getMessage());
        }
        throw new ConnectorException("Unexpected response type in orders-list: " + responseMessage.getClass().getName());
    }

    @Override
    public OrderDetail getOrder(String dmsOrderId, DmsObnefenConfig requestContext) {
        this.checkCommandAvailable("order-get", requestContext);
        // The caller passes only the DMS order id, so the request is completed with the dealer
        // from the context and the configured country.
        OrderDetailRequest orderGetInput = new OrderDetailRequest();
        orderGetInput.dealerId = requestContext.dealer;
        orderGetInput.countryISO3 = this.currentCountryCode();
        orderGetInput.dmsOrderId = dmsOrderId;
        DmsMessageLc31Xml rootXml = DmsMessageConverter31.convertOrderGet(orderGetInput, requestContext);

        DmsMessageLc31Xml responseMessage = this.sendAndReceive(rootXml, requestContext, "order-get");
        if (responseMessage instanceof OrderGetLc31ResponseXml) {
            OrderDetail orderGetResult = DmsMessageConverter31.convertOrderGet((OrderGetLc31ResponseXml)responseMessage);
            return orderGetResult;
        }
        if (responseMessage instanceof ErrorLc31ResponseXml) {
            ErrorLc31ResponseXml er = (ErrorLc31ResponseXml)responseMessage;
            throw new ConnectorException("Error in order get: " + er.getMessage());
        }
        throw new ConnectorException("Unexpected response type in order-get: " + responseMessage.getClass().getName());
    }

    @Override
    public OrderResult createOrder(CustomerLookup createRequest, DmsObnefenConfig requestContext) {
        // Creating an order needs the country setting. There is no separate create command: the
        // data is copied into an OrderEditRequest and sent through submitOrder, which checks
        // "order-submit" against the cache.
        if (connectorConfig.getSetting(Setting.dmsInitialCountryCode) != null) {
            OrderEditRequest submitRequest = new OrderEditRequest();
            submitRequest.dealerId = createRequest.dealerId;
            submitRequest.countryISO3 = this.currentCountryCode();
            submitRequest.brand = createRequest.brand;
            submitRequest.customerNumber = createRequest.customerNumber;
            submitRequest.customerContract = createRequest.customerContract;
            submitRequest.customerName = createRequest.customerName;
            submitRequest.vin = createRequest.vin;
            submitRequest.licensePlate = createRequest.licensePlate;
            submitRequest.orderType = createRequest.orderType;

            OrderUpdateResponse submitResult = this.submitOrder(submitRequest, requestContext);

            // The submit result is copied into an OrderResult field by field. Any new field added
            // to OrderUpdateResponse must be copied here as well to reach the caller.
            OrderResult createResult = new OrderResult();
            createResult.orderId = submitResult.orderId;
            createResult.message = submitResult.message;
            createResult.result = submitResult.result;
            createResult.orderAccepted = submitResult.orderAccepted;

            return createResult;
        }
        // Reached only when dmsInitialCountryCode is unset, before anything is sent to the DMS.
        throw new ConnectorException("Cannot create order as country code is not available");
    }

    @Override
    public OrderResponse appendOrder(OrderRequest orderSubmitRequest, DmsObnefenConfig requestContext) {
        this.checkCommandAvailable("order-append", requestContext);
        OrderAppendLc31RequestXml rootXml = DmsMessageConverter31.convertOrderAppend(orderSubmitRequest, requestContext);
        rootXml.setCountry(this.currentCountryCode());
        DmsMessageLc31Xml responseMessage =  this.sendAndReceive(rootXml, requestContext, "order-append");
        if (responseMessage instanceof OrderAppendLc31ResponseXml) {
            OrderResponse orderAppendResult = DmsMessageConverter31.convertOrderAppend((OrderAppendLc31ResponseXml)responseMessage);
            return orderAppendResult;
        }
        if (responseMessage instanceof ErrorLc31ResponseXml) {
            ErrorLc31ResponseXml er = (ErrorLc31ResponseXml)responseMessage;
            throw new ConnectorException("Error in order-append: " + er.getMessage());
        }
        throw new ConnectorException("Unexpected response type in order-append: " + responseMessage.getClass().getName());
    }

    @Override
    public OrderUpdateResponse submitOrder(OrderEditRequest orderSubmitRequest, DmsObnefenConfig requestContext) {
        this.checkCommandAvailable("order-submit", requestContext);
        OrderSubmitLc31RequestXml rootXml = DmsMessageConverter31.convertOrderSubmit(orderSubmitRequest, requestContext);
        rootXml.setCountry(this.currentCountryCode());
        DmsMessageLc31Xml responseMessage = this.sendAndReceive(rootXml, requestContext, "order-submit");
        if (responseMessage instanceof OrderSubmitLc31ResponseXml) {
            OrderUpdateResponse orderSubmitResult = DmsMessageConverter31.convertOrderSubmit((OrderSubmitLc31ResponseXml)responseMessage);
            return orderSubmitResult;
        }
        if (responseMessage instanceof ErrorLc31ResponseXml) {
            ErrorLc31ResponseXml er = (ErrorLc31ResponseXml)responseMessage;
            throw new ConnectorException("Error in order-submit: " + er.getMessage());
        }
        throw new ConnectorException("Unexpected response type in order-submit: " + responseMessage.getClass().getName());
    }

    /**
     * Returns the configured country code, or null when the setting is absent. Callers put the
     * result straight into the message without checking it.
     */
    private String currentCountryCode() {
        if (this.connectorConfig.getSetting(Setting.dmsInitialCountryCode) != null) {
            return this.connectorConfig.getSetting(Setting.dmsInitialCountryCode);
        }
        return null;
    }

    /**
     * Rejects a command only when a list is cached for this URL and the command is not in it. For
     * example, with ["order-get","order-list"] cached, "order-submit" throws. With no cached list
     * the request goes out, and the DMS decides whether it accepts the command.
     */
    private void checkCommandAvailable(String commandName, DmsObnefenConfig requestContext) {
        List<String> commands = this.availableCommandsByUrl.get(requestContext.url);
        if (commands != null && !commands.contains(commandName)) {
            throw new ConnectorException("Command '" + commandName + "' is not available in DMS");
        }
    }

    /**
     * Marshals the request with schema validation, posts it to the command's path, then unmarshals
     * and validates the reply and checks its protocol version. Every typed operation above routes
     * through here, and each one does its own instanceof dispatch on the result.
     */
    private DmsMessageLc31Xml sendAndReceive(DmsMessageLc31Xml requestMessage, DmsObnefenConfig requestContext, String commandName) {
        // stays true until the request has been sent, so JAXB errors before that count as marshalling errors
        boolean mars = true;
        String responseString = null;
        String requestString = null;
        try {
            Marshaller marshaller = this.jaxbContext.createMarshaller();
            marshaller.setProperty("jaxb.encoding", "UTF-8");
            // With the schema set, a request that does not match it fails during marshalling,
            // before anything is sent to the DMS.
            marshaller.setSchema(this.schema);
            StringWriter writer = new StringWriter();
            marshaller.marshal(requestMessage, writer);
            requestString = writer.toString();
            // The command name becomes the relative path, so "order-get" is sent to "/order-get"
            // under the URL held in the request context.
            String relativeUrl = "/" + commandName;
            // sending is true only while the transport call runs. The finally block clears it even
            // when the transport throws, and that exception then propagates unchanged rather than
            // through the JAXBException handler.
            requestContext.sending = true;
            try {
                responseString = this.transport.sendRequest(requestString, requestContext, relativeUrl);
            }
            finally {
                requestContext.sending = false;
                // From here on, any JAXBException comes from reading the reply, so the catch block
                // logs it as an unmarshalling error.
                mars = false;
            }
            Unmarshaller unmarshaller = this.jaxbContext.createUnmarshaller();
            unmarshaller.setSchema(this.schema);
            DmsMessageLc31Xml responseMessage = (DmsMessageLc31Xml)unmarshaller.unmarshal(new StringReader(responseString));
            // A reply that parses but reports another version, for example "3.0", is rejected here
            // instead of being handed to the 3.1 converters.
            if (!"3.1".equals(responseMessage.getVersion())) {
                throw new ConnectorException("Unexpected DMS protocol version " + responseMessage.getVersion());
            }
            return responseMessage;
        }
        catch (JAXBException jex) {
            if (mars) {
                log.error("Error marshalling request data for DMS");
            }
            else {
                // Logs the raw response together with the request that produced it, since an
                // unmarshalling failure usually cannot be diagnosed without both.
                log.error("Error unmarshalling response from DMS:\n" + responseString + "\nRequest was:\n" + requestString);
            }
            // The JAXB exception is handed to JaxbExceptions for conversion into the connector's
            // exception type.
            JaxbExceptions.toConnectorException(jex);
            return null;
        }
    }
}
