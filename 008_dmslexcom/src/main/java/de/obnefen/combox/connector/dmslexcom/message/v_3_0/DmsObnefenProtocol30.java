/*
 * Connects the connector interfaces to a DMS that speaks XML protocol 3.0 over HTTP. Each public
 * operation uses DmsMessageConverter to turn its arguments into a JAXB message and passes it to
 * exchange. It then either converts the typed reply back or raises ConnectorException. exchange
 * marshals the message against a schema built once in the constructor, sends it to "/" plus the
 * command name, and validates the reply against the same schema, rejecting any version other than
 * 3.0. Command lists from commands-available are cached per DMS url and checked before later
 * commands; until that call has run for a url, nothing is blocked.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_0;

import de.obnefen.combox.support.JaxbExceptions;
import de.obnefen.combox.support.SchemaBuilder;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.ConnectorProtocol;
import de.obnefen.combox.connector.dmslexcom.DmsHttpSender;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.CommandsAvailableResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.DmsMessageXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.ErrorResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.OrderAppendRequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.OrderAppendResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.OrderGetResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.OrderListRequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.OrderListResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.OrderSubmitRequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.OrderSubmitResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.StockInformationRequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.StockInformationResponseXml;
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

/*
 * The responsibility of DmsObnefenProtocol30 is to convert between JAXB objects (DMS message format)
 * and the "natural" protocol objects (DmsConnector).
 *
 */
public class DmsObnefenProtocol30 implements ConnectorProtocol, DmsConnector {

    private static final Logger log = LoggerFactory.getLogger(DmsObnefenProtocol30.class);

    /**
     * Source of settings; only dmsInitialCountryCode is read here, both for the country code and
     * as the precondition of createOrder.
     */
    private ConnectorContext context;
    /**
     * Sends the marshalled XML for a request context and path and returns the raw reply text that
     * exchange then unmarshals.
     */
    private DmsHttpSender transport;
    private JAXBContext jaxbContext;
    /**
     * Built once and set on every marshaller and unmarshaller, so outgoing requests and incoming
     * replies are both validated against it.
     */
    private Schema schema;
    /**
     * Command names last reported by commands-available, keyed by requestContext.url;
     * commandsAvailable writes it and checkCommandAvailable reads it, and the synchronized wrapper
     * keeps single gets and puts from concurrent calls consistent.
     */
    private Map<String, List<String>> commandsByUrl;

    /**
     * Context and schema are built eagerly; any failure is logged and rethrown as
     * ConnectorException, so construction either yields both ready for exchange or fails.
     */
    public DmsObnefenProtocol30(ConnectorContext context, DmsHttpSender transport) {
        this.context = context;
        this.transport = transport;
        this.commandsByUrl = Collections.synchronizedMap(new HashMap<String, List<String>>());
        try {
            this.jaxbContext = JAXBContext.newInstance(DmsMessageXml.class);
            log.debug("DmsObnefenProtocol30: Generating schema ...");
            this.schema = SchemaBuilder.createSchema(jaxbContext);
            log.debug("DmsObnefenProtocol30: Schema generated successfully");
        } catch (Exception e) {
            log.error("Cannot initialize DMS protocol 3.0", e);
            throw new ConnectorException("Cannot initialize DMS protocol 3.0", e);
        }
    }

    /**
     * Runs commands-available for its side effects: the command list is cached for the url and the
     * version is copied into requestContext. exchange rejects any version but 3.0, so
     * protocolVersion is always "3.0" when this returns normally.
     */
    @Override
    public void checkAvailability(DmsObnefenConfig requestContext) {
        DmsCommands commandsAvailableResult = commandsAvailable(requestContext);
        requestContext.protocolVersion = commandsAvailableResult.protocolVersion;
    }

    /**
     * Skips checkCommandAvailable because this is the call that fills the cache; a later call for
     * the same url replaces the stored list.
     */
    @Override
    public DmsCommands commandsAvailable(DmsObnefenConfig requestContext) {
        DmsMessageXml request = DmsMessageConverter.createCommandsAvailable();
        DmsMessageXml response = exchange(request, requestContext, "commands-available");
        // Every operation reads the reply the same way: the expected type is converted, an
        // ErrorResponseXml becomes a ConnectorException with the DMS message, and any other type
        // becomes one naming its class.
        if (response instanceof CommandsAvailableResponseXml) {
            CommandsAvailableResponseXml commandsAvailableResponseXml = (CommandsAvailableResponseXml) response;
            List<String> commands = DmsMessageConverter.convertCommandsAvailable(commandsAvailableResponseXml);
            commandsByUrl.put(requestContext.url, commands);
            DmsCommands result = new DmsCommands();
            result.commands = commands;
            result.protocolVersion = response.getVersion();
            result.dmsName = commandsAvailableResponseXml.getDmsName();
            return result;
        }
        if (response instanceof ErrorResponseXml) {
            ErrorResponseXml error = (ErrorResponseXml) response;
            throw new ConnectorException("Error in commands-available: " + error.getMessage());
        }
        throw new ConnectorException("Unexpected response type in commands-available: " + response.getClass().getName());
    }

    /**
     * Throws before any conversion when the cached list for this url lacks stock-information.
     */
    @Override
    public StockResponse stockInformation(StockRequest siq, DmsObnefenConfig requestContext) {
        checkCommandAvailable("stock-information", requestContext);
        // The same items map goes into both the request and the response conversion, so both work
        // from one prepared set of requested items.
        Map<String, DmsMessageConverter.StockInfoItem> itemsMap = DmsMessageConverter.prepareStockItems(siq);
        StockInformationRequestXml request = DmsMessageConverter.convertStockInformation(siq, itemsMap, requestContext);
        // The country is null when dmsInitialCountryCode is unset; it is set after conversion,
        // overriding whatever the converter put there.
        request.setCountry(countryCode());
        DmsMessageXml response = exchange(request, requestContext, "stock-information");
        if (response instanceof StockInformationResponseXml) {
            StockInformationResponseXml stockInformationResponseXml = (StockInformationResponseXml) response;
            return DmsMessageConverter.convertStockInformation(stockInformationResponseXml, siq, itemsMap);
        }
        if (response instanceof ErrorResponseXml) {
            ErrorResponseXml error = (ErrorResponseXml) response;
            throw new ConnectorException("Error in stock information: " + error.getMessage());
        }
        throw new ConnectorException("Unexpected response type in stock-information: " + response.getClass().getName());
    }

    @Override
    public OrderListResponse listOrders(VehicleRequest orderListRequest, DmsObnefenConfig requestContext) {
        checkCommandAvailable("order-list", requestContext);
        OrderListRequestXml request = DmsMessageConverter.convertOrderList(orderListRequest, requestContext);
        request.setCountry(countryCode());
        DmsMessageXml response = exchange(request, requestContext, "order-list");
        if (response instanceof OrderListResponseXml) {
            OrderListResponseXml orderListResponseXml = (OrderListResponseXml) response;
            return DmsMessageConverter.convertOrderList(orderListResponseXml);
        }
        if (response instanceof ErrorResponseXml) {
            ErrorResponseXml error = (ErrorResponseXml) response;
            throw new ConnectorException("Error in orders list: " + error.getMessage());
        }
        throw new ConnectorException("Unexpected response type in orders-list: " + response.getClass().getName());
    }

    /**
     * Unlike the other operations, dealer and country go into an OrderDetailRequest built here;
     * the dealer comes from requestContext rather than from a caller object, and no country is set
     * on the XML request afterwards.
     */
    @Override
    public OrderDetail getOrder(String dmsOrderId, DmsObnefenConfig requestContext) {
        checkCommandAvailable("order-get", requestContext);
        OrderDetailRequest orderGetInput = new OrderDetailRequest();
        orderGetInput.dealerId = requestContext.dealer;
        orderGetInput.countryISO3 = countryCode();
        orderGetInput.dmsOrderId = dmsOrderId;
        DmsMessageXml request = DmsMessageConverter.convertOrderGet(orderGetInput, requestContext);
        DmsMessageXml response = exchange(request, requestContext, "order-get");
        if (response instanceof OrderGetResponseXml) {
            OrderGetResponseXml orderGetResponseXml = (OrderGetResponseXml) response;
            return DmsMessageConverter.convertOrderGet(orderGetResponseXml);
        }
        if (response instanceof ErrorResponseXml) {
            ErrorResponseXml error = (ErrorResponseXml) response;
            throw new ConnectorException("Error in order get: " + error.getMessage());
        }
        throw new ConnectorException("Unexpected response type in order-get: " + response.getClass().getName());
    }

    /**
     * Requires dmsInitialCountryCode and otherwise throws before any exchange. It copies the
     * customer and vehicle fields into an OrderEditRequest and delegates to submitOrder, so the
     * order-submit availability check and its errors apply. The submit result's four fields are
     * returned as an OrderResult.
     */
    @Override
    public OrderResult createOrder(CustomerLookup orderCreateRequest, DmsObnefenConfig requestContext) {
        if (context.getSetting(Setting.dmsInitialCountryCode) != null) {
            OrderEditRequest orderSubmitRequest = new OrderEditRequest();
            orderSubmitRequest.dealerId = orderCreateRequest.dealerId;
            // countryCode() is non-null on this branch, so the created order always carries a
            // country.
            orderSubmitRequest.countryISO3 = countryCode();
            orderSubmitRequest.brand = orderCreateRequest.brand;
            orderSubmitRequest.customerNumber = orderCreateRequest.customerNumber;
            orderSubmitRequest.customerContract = orderCreateRequest.customerContract;
            orderSubmitRequest.customerName = orderCreateRequest.customerName;
            orderSubmitRequest.vin = orderCreateRequest.vin;
            orderSubmitRequest.licensePlate = orderCreateRequest.licensePlate;
            orderSubmitRequest.orderType = orderCreateRequest.orderType;
            OrderUpdateResponse orderSubmitResult = submitOrder(orderSubmitRequest, requestContext);
            OrderResult orderCreateResult = new OrderResult();
            orderCreateResult.orderId = orderSubmitResult.orderId;
            orderCreateResult.message = orderSubmitResult.message;
            orderCreateResult.result = orderSubmitResult.result;
            orderCreateResult.orderAccepted = orderSubmitResult.orderAccepted;
            return orderCreateResult;
        } else {
            throw new ConnectorException("Cannot create order as country code is not available");
        }
    }

    /**
     * Blocked only when a cached list for this url lacks order-append.
     */
    @Override
    public OrderResponse appendOrder(OrderRequest orderAppendRequest, DmsObnefenConfig requestContext) {
        checkCommandAvailable("order-append", requestContext);
        OrderAppendRequestXml request = DmsMessageConverter.convertOrderAppend(orderAppendRequest, requestContext);
        request.setCountry(countryCode());
        DmsMessageXml response = exchange(request, requestContext, "order-append");
        if (response instanceof OrderAppendResponseXml) {
            OrderAppendResponseXml orderAppendResponseXml = (OrderAppendResponseXml) response;
            return DmsMessageConverter.convertOrderAppend(orderAppendResponseXml);
        }
        if (response instanceof ErrorResponseXml) {
            ErrorResponseXml error = (ErrorResponseXml) response;
            throw new ConnectorException("Error in order-append: " + error.getMessage());
        }
        throw new ConnectorException("Unexpected response type in order-append: " + response.getClass().getName());
    }

    /**
     * Also reached through createOrder, which fills the OrderEditRequest from a CustomerLookup.
     */
    @Override
    public OrderUpdateResponse submitOrder(OrderEditRequest orderSubmitRequest, DmsObnefenConfig requestContext) {
        checkCommandAvailable("order-submit", requestContext);
        OrderSubmitRequestXml request = DmsMessageConverter.convertOrderSubmit(orderSubmitRequest, requestContext);
        request.setCountry(countryCode());
        DmsMessageXml response = exchange(request, requestContext, "order-submit");
        if (response instanceof OrderSubmitResponseXml) {
            OrderSubmitResponseXml orderSubmitResponseXml = (OrderSubmitResponseXml) response;
            return DmsMessageConverter.convertOrderSubmit(orderSubmitResponseXml);
        }
        if (response instanceof ErrorResponseXml) {
            ErrorResponseXml error = (ErrorResponseXml) response;
            throw new ConnectorException("Error in order-submit: " + error.getMessage());
        }
        throw new ConnectorException("Unexpected response type in order-submit: " + response.getClass().getName());
    }

    /**
     * Returns the dmsInitialCountryCode setting, or null when that setting is not present.
     */
    private String countryCode() {
        if (context.getSetting(Setting.dmsInitialCountryCode) != null) {
            return context.getSetting(Setting.dmsInitialCountryCode);
        } else {
            return null;
        }
    }

    /**
     * Throws only when a list is cached for this url and lacks the command; with nothing cached
     * every command passes. Example: cache holds order-list and order-get; order-submit throws,
     * order-get passes.
     */
    private void checkCommandAvailable(String command, DmsObnefenConfig requestContext) {
        List<String> commands = commandsByUrl.get(requestContext.url);
        if (commands != null && !commands.contains(command)) {
            throw new ConnectorException("Command '" + command + "' is not available in DMS");
        }
    }

    /**
     * JAXB failures on either side are logged and handed to JaxbExceptions.toConnectorException.
     * Transport exceptions and the version ConnectorException are not caught here and propagate
     * unchanged.
     */
    private DmsMessageXml exchange(DmsMessageXml request, DmsObnefenConfig requestContext, String apiPath) {

        Throwable throwable = null;

        // string payloads
        String requestDmsXml = null;
        String responseDmsXml = null;

        // Stays true until the transport call ends, so a JAXBException caught below is blamed on
        // the request when raised before sending and on the reply after.
        boolean argumentsPhase = true;

        try {

            // marshal message
            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            // With the schema set, a request that does not validate fails marshalling with a
            // JAXBException before anything is sent.
            marshaller.setSchema(schema);
            StringWriter writer = new StringWriter();
            marshaller.marshal(request, writer);
            requestDmsXml = writer.toString();

            // send
            String originalPath = "/" + apiPath;
            // Marks the context as in flight only for the transport call; the finally block clears
            // the flag even when sendRequest throws.
            requestContext.sending = true;
            try {
                responseDmsXml = transport.sendRequest(//
                        requestDmsXml, //
                        requestContext, //
                        originalPath);
            } finally {
                requestContext.sending = false;
                // From here on, a JAXBException concerns the DMS reply, so the error log below
                // includes both payloads.
                argumentsPhase = false;
            }

            // unmarshal message
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            unmarshaller.setSchema(schema);
            // The reply is validated against the same schema while it is read, so a malformed or
            // non-conforming reply fails here as a JAXBException.
            DmsMessageXml dmsmsg = (DmsMessageXml) unmarshaller.unmarshal(new StringReader(responseDmsXml));
            // getVersion turns an absent attribute into 3.0, so only an explicit different value,
            // such as 2.1, fails this check.
            if (!"3.0".equals(dmsmsg.getVersion())) {
                throw new ConnectorException("Unexpected DMS protocol version " + dmsmsg.getVersion());
            }

            return dmsmsg;

        } catch (JAXBException e) {
            if (argumentsPhase) {
                log.error("Error marshalling request data for DMS");
            } else {
                log.error("Error unmarshalling response from DMS:\n" //
                        + responseDmsXml + "\nRequest was:\n" + requestDmsXml);
            }
            throwable = e;
        }
        if (throwable != null) {
            // The cast holds because only JAXBException is caught above.
            JaxbExceptions.toConnectorException((JAXBException) throwable);
        }
        // Reached only when JaxbExceptions.toConnectorException returns instead of throwing.
        return null;
    }

}
