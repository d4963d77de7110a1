/*
 * Serves v12 XML service calls over HTTP. Each exchange passes preflight, origin, method and
 * expiry checks from the base handler. The decoded request is then dispatched by message type to
 * DmsServiceDelegate, and the response is written back. The JAXB context, the delegate and the
 * OrderEventPublisher are built once in the constructor and shared by all requests. A
 * ServiceCallRecord collects the request, its brand and the response, and goes to the publisher
 * once a response or error exists. ServiceExceptions still produce an HTTP 200 ErrorXml reply
 * before being rethrown.
 */
package de.obnefen.combox.connector.serviceinterface.mapping2;

import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.connector.Connector;
import de.obnefen.combox.connector.ServiceException;
import de.obnefen.combox.connector.serviceinterface.AbstractServiceHandler;
import de.obnefen.combox.connector.serviceinterface.ExchangeContext;
import de.obnefen.combox.connector.serviceinterface.message.v12.CommandsAvailableRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.ErrorXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderAppendRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderCreateRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderGetRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderListRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderSubmitRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.ServiceMessageXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.StockInformationRequestXml;

import java.io.IOException;

import javax.xml.bind.JAXBContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles service calls using the v12 message classes.
 * This uses the JAXB object tree root {@link ServiceMessageXml} as request and responses in XML format.
 * Each request-response cycle is passed on to an {@link OrderEventPublisher}.
 */
public abstract class ServiceHttpHandler extends AbstractServiceHandler {

    private static final Logger log = LoggerFactory.getLogger(ServiceHttpHandler.class);

    /**
     * Bound to ServiceMessageXml and used both to parse incoming requests and to write every
     * response and error.
     */
    private JAXBContext jaxbContext;

    private OrderEventPublisher requestRecorder;
    private DmsServiceDelegate delegate;

    /**
     * Configured instance.
     * @param  aConnector  the parent connector object
     */
    protected ServiceHttpHandler(Connector aConnector) {
        super(aConnector);
        // Any failure while building the delegate, JAXB context or publisher, including the
        // checked JAXBException, is rethrown unchanged through sneakyThrow, so the constructor
        // needs no throws clause.
        try {
            delegate = new DmsServiceDelegate(aConnector);

            jaxbContext = JAXBContext.newInstance(ServiceMessageXml.class);
            requestRecorder = new OrderEventPublisher(aConnector);

            log.debug("HttpHandler12: Generating schema ...");
            log.debug("HttpHandler12: Schema generated successfully");

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    protected void handleRequest(HttpExchange aHttpExchange) {
        try {
            // Preflight requests are answered by the base handler and end here, before the origin,
            // method or expiry checks.
            if (aHttpExchange.getRequestMethod().equals("OPTIONS")) {
                handlePreflight(aHttpExchange);
                return;
            }
            if (!checkOrigin(aHttpExchange)) {
                return;
            }
            // The exchange context carries the iv used both to decode the request and to encode
            // the reply; a null context ends handling here.
            ExchangeContext ec = checkRequest(aHttpExchange, "POST");
            if (ec == null) {
                return;
            }
            if (rejectIfExpired(aHttpExchange, ec, connector, jaxbContext)) {
                return;
            }
            // Stays null until parsing and the version check succeed, so an error raised there is
            // answered but not published.
            ServiceCallRecord serviceCallRecord = null;
            try {
                // get request:
                ServiceMessageXml request = (ServiceMessageXml) parseRequest(aHttpExchange, ec.iv, jaxbContext);
                checkProtocolVersion(request.version);
                serviceCallRecord = new ServiceCallRecord(request);

                ServiceMessageXml response = dispatchRequest(serviceCallRecord);
                serviceCallRecord.recordResponse(response);
                sendResponse(response, aHttpExchange, 200, ec.iv, jaxbContext);
                // Published only after the reply has been sent, so a send failure means no event
                // for this call.
                requestRecorder.sendAnalyticsEvent(serviceCallRecord);

            } catch (ServiceException e) {

                // construct error response
                ErrorXml error = new ErrorXml(ec.protocolVersion, e.getMessage());

                if (serviceCallRecord != null) {
                    serviceCallRecord.recordResponse(error);
                    requestRecorder.sendAnalyticsEvent(serviceCallRecord);
                }
                // The error goes out with status 200 like a normal response, and the exception is
                // then rethrown to the base handler.
                sendResponse(error, aHttpExchange, 200, ec.iv, jaxbContext);
                throw e;
            }

        } catch (IOException e) {
            // IOExceptions from the exchange, including while sending the error reply, are wrapped
            // into a ServiceException.
            throw new ServiceException("Error sending response", e);
        }
    }
    /**
     * Picks the delegate method by the request's runtime class and records the brand on the call
     * record first. CommandsAvailableRequestXml carries its brand as a code string and is looked
     * up with Brand.getByUser24, while the other request types already hold a Brand. An unknown
     * type throws ServiceException, which handleRequest turns into an ErrorXml reply.
     */
    private ServiceMessageXml dispatchRequest(ServiceCallRecord serviceCall) {
        ServiceMessageXml response;

        ServiceMessageXml aRequest = serviceCall.getRequest();

        log.debug("Handle request for '{}'", aRequest.getClass().getSimpleName());

        if (aRequest instanceof CommandsAvailableRequestXml) {
            CommandsAvailableRequestXml requestMessage = (CommandsAvailableRequestXml)aRequest;
            serviceCall.setBrand(Brand.getByUser24(requestMessage.brand));

            response = delegate.getCommandsAvailable(requestMessage);

        } else if (aRequest instanceof StockInformationRequestXml) {
            StockInformationRequestXml stockRequest = (StockInformationRequestXml)aRequest;
            serviceCall.setBrand(stockRequest.brand);
            response = delegate.getStockInformation(stockRequest);

        } else if (aRequest instanceof OrderGetRequestXml) {
            OrderGetRequestXml getRequest = (OrderGetRequestXml)aRequest;
            serviceCall.setBrand(getRequest.brand);
            response = delegate.getOrder(getRequest);

        } else if (aRequest instanceof OrderListRequestXml) {
            OrderListRequestXml listRequest = (OrderListRequestXml)aRequest;
            serviceCall.setBrand(listRequest.brand);
            response = delegate.listOrders(listRequest);

        } else if (aRequest instanceof OrderCreateRequestXml) {
            OrderCreateRequestXml createRequest = (OrderCreateRequestXml)aRequest;
            serviceCall.setBrand(createRequest.brand);

            response = delegate.createOrder(createRequest);

        } else if (aRequest instanceof OrderSubmitRequestXml) {
            OrderSubmitRequestXml submitRequest = (OrderSubmitRequestXml)aRequest;
            serviceCall.setBrand(submitRequest.brand);
            response = delegate.submitOrder(submitRequest);

        } else if (aRequest instanceof OrderAppendRequestXml) {
            OrderAppendRequestXml appendRequest = (OrderAppendRequestXml)aRequest;
            serviceCall.setBrand(appendRequest.brand);
            response = delegate.appendToOrder(appendRequest);

        } else {
            log.warn("Command '{}' not implemented", aRequest.getClass().getSimpleName());

            throw new ServiceException("Command not implemented");
        }

        // set response message version same as request message version
        response.version = aRequest.version;

        return response;
    }

    /**
     * Rethrows the given throwable unchanged without declaring checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable aThrowable) throws T {
        // The cast to the type parameter is erased at runtime, so the original throwable is thrown
        // as is; the return type only lets callers write throw sneakyThrow(e).
        throw (T) aThrowable;
    }
}
