/*
 * Connects the order workflow to the POI service and registers itself as the OrderProcessor. init
 * builds one JAXB context for both response types, an OrderRequestBuilder and a PoiClient.
 * downloadOrder builds a retrieve document, sends it, checks the response status and maps the
 * reply with OrderMapper. updateOrder does the same with a lock document and returns nothing. Both
 * need a successful init, because the builder and client are set only there, and both turn any
 * exception into a ConnectorException. shutdown disconnects requests still in flight.
 */
package de.obnefen.combox.connector.pl24;

import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.PluginType;
import de.obnefen.combox.connector.PluginPriority;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.api.OrderRequest;
import de.obnefen.combox.connector.api.OrderHeader;
import de.obnefen.combox.connector.api.OrderProcessor;
import de.obnefen.combox.connector.pl24.message.LockOrderResultMessage;
import de.obnefen.combox.connector.pl24.message.POIResultMessage;
import de.obnefen.combox.connector.pl24.message.POIResultMessage.Message;
import de.obnefen.combox.connector.pl24.message.POIResultMessage.ResponseStatus;
import de.obnefen.combox.connector.pl24.message.RetrieveOrderResultMessage;

import java.util.Collections;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Registers itself as the OrderProcessor implementation for partslink24.
 */
@PluginPriority(priority = 1)
public class Partslink24Plugin implements Plugin, OrderProcessor {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private ConnectorContext containerApi;
    private OrderRequestBuilder requestBuilder;
    private PoiClient poiClient;

    /**
     * containerApi is stored first. If creating the JAXB context throws a ConnectorException, an
     * empty set is returned, nothing is registered, and poiClient stays null, which the guards in
     * downloadOrder and updateOrder detect.
     */
    @Override
    public Set<ServiceRegistration> init(ConnectorContext containerApi) {
        try {
            this.containerApi = containerApi;
            JAXBContext jaxbContext = createJaxbContext();
            this.requestBuilder = new OrderRequestBuilder(containerApi);
            this.poiClient = new PoiClient(jaxbContext, containerApi);

            // One registration maps the OrderProcessor interface to this instance.
            ServiceRegistration pluginRegistration = new ServiceRegistration();

            pluginRegistration.serviceInterface = OrderProcessor.class;
            pluginRegistration.service = this;
            return Collections.singleton(pluginRegistration);
        } catch (ConnectorException e) {
            // error already logged
            return Collections.emptySet();
        }
    }

    /**
     * Empty hook, as are settingsChanged and statusChanged. The builder and client read their
     * settings from ConnectorContext on each request.
     */
    @Override
    public void afterInitialization() { }

    @Override
    public void shutdown(boolean restart) {
        // Cuts off in-flight POI requests whatever the restart flag is.
        if (poiClient != null) {
            poiClient.disconnectAll();
        }
    }

    @Override
    public void settingsChanged() { }

    @Override
    public void statusChanged() { }

    public PluginType getType() {
        return PluginType.PARTSLINK24;
    }

    @Override
    public OrderRequest downloadOrder(OrderHeader orderInfo) {
        // poiClient is null only when init did not complete.
        if (poiClient == null) {
            throw new ConnectorException("Plugin not initialized");
        }

        try {
            // The steps are build, send, check the status, then map. A response whose status is
            // not ok never reaches OrderMapper.
            Document doocument = requestBuilder.buildRetrieveOrderDocument(orderInfo);
            RetrieveOrderResultMessage resultMessage = poiClient.send(doocument, RetrieveOrderResultMessage.class);
            checkResponseStatus(resultMessage, "Retrieve order", orderInfo.orderId);
            return OrderMapper.toOrderData(resultMessage, orderInfo, containerApi);

        } catch (ConnectorException exception) {
            // ConnectorExceptions are logged with the order ID and rethrown unchanged. Any other
            // exception, such as IllegalArgumentException from a malformed template, is wrapped
            // with the order ID.
            logger.error("Error downloading partslink24 order, ID '{}'", orderInfo.orderId,
                    exception);
            throw exception;
        } catch (Exception exc) {
            String errorMsg = "Error downloading partslink24 order, ID '" + orderInfo.orderId + "'";
            logger.error(errorMsg, exc);
            throw new ConnectorException(errorMsg, exc);
        }
    }

    /**
     * Sends a lock request for the order and only checks its status. Unlike downloadOrder, a
     * ConnectorException is rethrown here without an extra log entry.
     */
    @Override
    public void updateOrder(OrderHeader orderInfo) {
        if (poiClient == null) {
            throw new ConnectorException("Plugin not initialized");
        }

        try {
            // buildLockOrderDocument checks orderInfo with Validate and also sets the application
            // attribute from orderInfo.destinationSystem.
            Document doocument = requestBuilder.buildLockOrderDocument(orderInfo);
            LockOrderResultMessage lockOrderResultMessage = poiClient.send(doocument,
                    LockOrderResultMessage.class);
            checkResponseStatus(lockOrderResultMessage, "Lock order", orderInfo.orderId);
        } catch (ConnectorException pe) {
            throw pe;

        } catch (Exception exc) {
            String errorMsg = "Error locking partslink24 order, ID '" + orderInfo.orderId + "'";
            logger.error(errorMsg, exc);
            throw new ConnectorException(errorMsg, exc);
        }
    }

    /**
     * Creates the JAXB context for unmarshalling the partslink24 POI response messages.
     *
     * @return Created JAXB context.
     */
    private JAXBContext createJaxbContext() {
        JAXBContext jaxbContext;
        try {
            logger.debug("initializing jaxb context");
            jaxbContext = JAXBContext.newInstance(LockOrderResultMessage.class,
                    RetrieveOrderResultMessage.class);
        } catch (JAXBException exc) {
            logger.error("Error initializing JAXB context", exc);
            throw new ConnectorException("Error initializing JAXB context", exc);
        }
        return jaxbContext;
    }

    /**
     * Checks the given POI response message's status.
     *
     * @param poiResultMessage The POI response message whose status has to be checked.
     * @param orderId The POI order ID to use.
     */
    private void checkResponseStatus(POIResultMessage poiResultMessage, String operationName, String orderId) {
        // Status "ok" is matched case-insensitively, and anything else throws a ConnectorException. A
        // non-ok response must carry a message, because its fields are read unconditionally.
        ResponseStatus responseStatus = poiResultMessage.responseStatus;
        if (!"ok".equalsIgnoreCase(responseStatus.status)) {
            // For example, operation "Lock order", ID 42, status "error", type "E", a blank
            // errorType and value "locked" give: Lock order '42' failed. POI response status:
            // error. Type: E. Message: locked
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append(operationName);
            messageBuilder.append(" '");
            messageBuilder.append(orderId);
            messageBuilder.append("' failed. ");

            messageBuilder.append("POI response status: ");
            messageBuilder.append(responseStatus.status);

            Message message = responseStatus.message;
            messageBuilder.append(". Type: ");
            messageBuilder.append(message.type);

            // The ErrorType segment is added only when errorType is non-blank.
            if (StringUtils.isNotBlank(message.errorType)) {
                messageBuilder.append(". ErrorType: ");
                messageBuilder.append(message.errorType);
            }

            messageBuilder.append(". Message: ");
            messageBuilder.append(message.value);

            // The same text is both logged and used as the exception message.
            logger.error(messageBuilder.toString());
            throw new ConnectorException(messageBuilder.toString());
        }
    }
}
