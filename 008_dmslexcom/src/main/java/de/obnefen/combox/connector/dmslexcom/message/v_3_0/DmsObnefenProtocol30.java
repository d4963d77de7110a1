package de.obnefen.combox.connector.dmslexcom.message.v_3_0;

import de.obnefen.combox.util.ErrorHandler;
import de.obnefen.combox.util.SchemaGenerator;
import de.obnefen.combox.connector.ConnectorConfig;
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
import de.obnefen.combox.connector.order.api.OrderProtocol;
import de.obnefen.combox.connector.order.api.RequestContext;
import de.obnefen.combox.connector.order.model.CommandsAvailableResult;
import de.obnefen.combox.connector.order.model.OrderAppendRequest;
import de.obnefen.combox.connector.order.model.OrderAppendResult;
import de.obnefen.combox.connector.order.model.OrderCreateRequest;
import de.obnefen.combox.connector.order.model.OrderCreateResult;
import de.obnefen.combox.connector.order.model.OrderGetInput;
import de.obnefen.combox.connector.order.model.OrderGetResult;
import de.obnefen.combox.connector.order.model.OrderListRequest;
import de.obnefen.combox.connector.order.model.OrderListResult;
import de.obnefen.combox.connector.order.model.OrderSubmitRequest;
import de.obnefen.combox.connector.order.model.OrderSubmitResult;
import de.obnefen.combox.connector.order.model.StockInformationRequest;
import de.obnefen.combox.connector.order.model.StockInformationResult;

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
 * and the "natural" protocol objects (OrderProtocol).
 *
 */
public class DmsObnefenProtocol30 implements ConnectorProtocol, OrderProtocol {

    private static final Logger log = LoggerFactory.getLogger(DmsObnefenProtocol30.class);

    private ConnectorConfig context;
    private DmsHttpSender transport;
    private JAXBContext jaxbContext;
    private Schema schema;
    /**
     * Command names last reported by each DMS, keyed by request URL. The map is synchronized so
     * that lookups and updates from different threads do not corrupt it.
     */
    private Map<String, List<String>> commandsByUrl;

    public DmsObnefenProtocol30(ConnectorConfig context, DmsHttpSender transport) {
        this.context = context;
        this.transport = transport;
        this.commandsByUrl = Collections.synchronizedMap(new HashMap<String, List<String>>());
        try {
            // Built once from the root class only. @XmlSeeAlso on DmsMessageXml brings in every
            // request and response subclass. The context is shared, while marshallers are created
            // per exchange.
            this.jaxbContext = JAXBContext.newInstance(DmsMessageXml.class);
            log.debug("DmsObnefenProtocol30: Generating schema ...");
            // This schema validates every request and response in exchange. The protocol cannot
            // work without it, so any failure here aborts construction with a ConnectorException.
            this.schema = SchemaGenerator.generateSchema(jaxbContext);
            log.debug("DmsObnefenProtocol30: Schema generated successfully");
        } catch (Exception e) {
            log.error("Cannot initialize DMS protocol 3.0", e);
            throw new ConnectorException("Cannot initialize DMS protocol 3.0", e);
        }
    }

    /**
     * Probes the DMS through commands-available and copies its protocol version onto the context.
     * As a side effect, the command list for this URL is cached.
     */
    @Override
    public void checkAvailability(RequestContext requestContext) {
        CommandsAvailableResult commandsAvailableResult = commandsAvailable(requestContext);
        requestContext.protocolVersion = commandsAvailableResult.protocolVersion;
    }

    /**
     * Caches the returned list under requestContext.url, and checkCommandAvailable tests every
     * later call to that URL against it. An error response or any other type ends in a
     * ConnectorException.
     */
    @Override
    public CommandsAvailableResult commandsAvailable(RequestContext requestContext) {
        DmsMessageXml request = DmsMessageConverter.createCommandsAvailable();
        DmsMessageXml response = exchange(request, requestContext, "commands-available");
        if (response instanceof CommandsAvailableResponseXml) {
            CommandsAvailableResponseXml commandsAvailableResponseXml = (CommandsAvailableResponseXml) response;
            List<String> commands = DmsMessageConverter.convertCommandsAvailable(commandsAvailableResponseXml);
            commandsByUrl.put(requestContext.url, commands);
            CommandsAvailableResult result = new CommandsAvailableResult();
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
     * The same item map feeds both the request conversion and the response conversion, so it must
     * be built once per call and passed to both.
     */
    @Override
    public StockInformationResult stockInformation(StockInformationRequest siq, RequestContext requestContext) {
        checkCommandAvailable("stock-information", requestContext);
        Map<String, Item> itemsMap = DmsMessageConverter.prepareStockItems(siq);
        StockInformationRequestXml request = DmsMessageConverter.convertStockInformation(siq, itemsMap, requestContext);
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
    public OrderListResult listOrders(OrderListRequest orderListRequest, RequestContext requestContext) {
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
     * Unlike the other commands, the country goes into the converter input rather than being set
     * on the built request.
     */
    @Override
    public OrderGetResult getOrder(String dmsOrderId, RequestContext requestContext) {
        checkCommandAvailable("order-get", requestContext);
        OrderGetInput orderGetInput = new OrderGetInput();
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
     * Runs as an order-submit, so it also needs the order-submit command to be available. It
     * refuses to run without a configured country, whereas the other commands simply send a null
     * country.
     */
    @Override
    public OrderCreateResult createOrder(OrderCreateRequest orderCreateRequest, RequestContext requestContext) {
        if (context.getSettings().getRegion().getCountry() != null) {
            OrderSubmitRequest orderSubmitRequest = new OrderSubmitRequest();
            orderSubmitRequest.dealerId = orderCreateRequest.dealerId;
            orderSubmitRequest.countryISO3 = countryCode();
            orderSubmitRequest.brand = orderCreateRequest.brand;
            orderSubmitRequest.customerNumber = orderCreateRequest.customerNumber;
            orderSubmitRequest.customerContract = orderCreateRequest.customerContract;
            orderSubmitRequest.customerName = orderCreateRequest.customerName;
            orderSubmitRequest.vin = orderCreateRequest.vin;
            orderSubmitRequest.licensePlate = orderCreateRequest.licensePlate;
            orderSubmitRequest.orderType = orderCreateRequest.orderType;
            OrderSubmitResult orderSubmitResult = submitOrder(orderSubmitRequest, requestContext);
            OrderCreateResult orderCreateResult = new OrderCreateResult();
            orderCreateResult.orderId = orderSubmitResult.orderId;
            orderCreateResult.message = orderSubmitResult.message;
            orderCreateResult.details = orderSubmitResult.details;
            orderCreateResult.orderAccepted = orderSubmitResult.orderAccepted;
            return orderCreateResult;
        } else {
            throw new ConnectorException("Cannot create order as country code is not available");
        }
    }

    @Override
    public OrderAppendResult appendOrder(OrderAppendRequest orderAppendRequest, RequestContext requestContext) {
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

    @Override
    public OrderSubmitResult submitOrder(OrderSubmitRequest orderSubmitRequest, RequestContext requestContext) {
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
     * ISO3 code of the configured region's country, or null when no country is set.
     */
    private String countryCode() {
        if (context.getSettings().getRegion().getCountry() != null) {
            return context.getSettings().getRegion().getCountry().countryCode3;
        } else {
            return null;
        }
    }

    /**
     * Rejects a command only when a list is cached for this URL and lacks that command. Until
     * commands-available has succeeded for the URL, every command is let through. A cached empty
     * list rejects all of them.
     */
    private void checkCommandAvailable(String command, RequestContext requestContext) {
        List<String> commands = commandsByUrl.get(requestContext.url);
        if (commands != null && !commands.contains(command)) {
            throw new ConnectorException("Command '" + command + "' is not available in DMS");
        }
    }

    /**
     * Marshals the request, sends it to "/" + apiPath and unmarshals the reply, validating both
     * against the schema. Only JAXBException is caught here. The version ConnectorException and
     * any other exceptions propagate unchanged.
     */
    private DmsMessageXml exchange(DmsMessageXml request, RequestContext requestContext, String apiPath) {

        Throwable throwable = null;

        // string payloads
        String requestDmsXml = null;
        String responseDmsXml = null;

        // Stays true until the send has finished, so a JAXBException can be attributed to either
        // marshalling or unmarshalling.
        boolean argumentsPhase = true;

        try {

            // marshal message
            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            // With the schema set, an invalid request fails here before anything is sent.
            marshaller.setSchema(schema);
            StringWriter writer = new StringWriter();
            marshaller.marshal(request, writer);
            requestDmsXml = writer.toString();

            // send
            String originalPath = "/" + apiPath;
            // The context is marked as sending only for the duration of the transport call. The
            // finally resets it even when the transport throws.
            requestContext.sending = true;
            try {
                responseDmsXml = transport.sendRequest(//
                        requestDmsXml, //
                        requestContext, //
                        originalPath);
            } finally {
                requestContext.sending = false;
                argumentsPhase = false;
            }

            // unmarshal message
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            unmarshaller.setSchema(schema);
            DmsMessageXml dmsmsg = (DmsMessageXml) unmarshaller.unmarshal(new StringReader(responseDmsXml));
            // getVersion reads an absent version attribute as "3.0", so only an explicit different
            // value is rejected.
            if (!"3.0".equals(dmsmsg.getVersion())) {
                throw new ConnectorException("Unexpected DMS protocol version " + dmsmsg.getVersion());
            }

            return dmsmsg;

        } catch (JAXBException e) {
            if (argumentsPhase) {
                log.error("Error marshalling request data for DMS");
            } else {
                // Both raw payloads are logged here. In the marshalling branch no request text
                // exists yet.
                log.error("Error unmarshalling response from DMS:\n" //
                        + responseDmsXml + "\nRequest was:\n" + requestDmsXml);
            }
            throwable = e;
        }
        if (throwable != null) {
            ErrorHandler.handle(throwable);
        }
        // Reached only when ErrorHandler.handle returns instead of throwing.
        return null;
    }

}
