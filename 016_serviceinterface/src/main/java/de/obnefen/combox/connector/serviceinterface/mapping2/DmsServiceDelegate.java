/*
 * Translates v12 XML request messages into calls on the DMS service and maps each result back into
 * a v12 response message. Each operation except the commands query follows the same path. It
 * resolves the ExtendedConnector from the shared connector, converts the request with XmlMapper,
 * calls the service and converts the result. A ServiceException raised inside that try block
 * becomes an ErrorXml carrying the request's version. Append and submit also inform a registered
 * MessengerService about the order, after the response has been built. The connector handed to the
 * constructor is the only state, and both services are looked up from it on every call rather than
 * cached.
 */
package de.obnefen.combox.connector.serviceinterface.mapping2;

import de.obnefen.combox.connector.Connector;
import de.obnefen.combox.connector.ServiceException;
import de.obnefen.combox.connector.service.MessengerService;
import de.obnefen.combox.connector.dms.ExtendedConnector;
import de.obnefen.combox.connector.serviceinterface.message.v12.CommandsAvailableRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.ErrorXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderAppendRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderAppendResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderCreateRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderGetRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderListRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderSubmitRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderSubmitResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.ServiceMessageXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.StockInformationRequestXml;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DmsServiceDelegate calls the underlying service and maps the results to
 * xml messages.
 */
public class DmsServiceDelegate {

    private static final Logger log = LoggerFactory.getLogger(DmsServiceDelegate.class);

    /**
     * Source of the DMS and messenger services, and passed along to every XmlMapper conversion so
     * the mapping can resolve connector-specific data.
     */
    private Connector connector;

    /**
     * Configured instance.
     * @param  aConnector  the parent connector which provides the DMS service
     */
    public DmsServiceDelegate(Connector aConnector) {
        connector = aConnector;
    }

    /**
     * Ermittelt verfügbare Programme pro Hersteller.
     * @param  aRequest  request
     * @return  response
     */
    protected final ServiceMessageXml getCommandsAvailable(CommandsAvailableRequestXml aRequest) {
        // There is no try block in this operation, so a ServiceException from the service lookup,
        // brand resolution or the commands call reaches the caller unchanged instead of becoming
        // an ErrorXml.
        ExtendedConnector aDmsService = getDmsService();

        // The brand is resolved from the request through XmlMapper together with the connector,
        // and only the commands field of the service result is mapped into the response.
        return XmlMapper.createCommandsAvailableResponse(
                aDmsService.commandsForBrand(XmlMapper.resolveBrand(aRequest, connector), 0).commands);
    }

    /**
     * Ermittelt Bestandsinfo.
     * @param  aRequest  request
     * @return  response
     */
    public ServiceMessageXml getStockInformation(StockInformationRequestXml aRequest) {
        // The lookup sits before the try, so a missing DMS service raises ServiceException to the
        // caller rather than producing an ErrorXml.
        ExtendedConnector aDmsService = getDmsService();

        try {
            ServiceMessageXml aServiceResponse =
                    XmlMapper.toStockInformationResponse(
                            aDmsService.stockInformation(XmlMapper.toInternalStockRequest(aRequest, connector)),
                            aRequest, connector);

            return aServiceResponse;

        } catch (ServiceException aServiceException) {

            // A failed service call is answered with an ErrorXml in the request's own protocol
            // version, with the exception message as its text; exceptions other than
            // ServiceException are not caught here.
            return new ErrorXml(aRequest.version, aServiceException.getMessage());
        }
    }

    /**
     * Ermittelt Auftrag.
     * @param  aRequest  request
     * @return  response
     */
    public ServiceMessageXml getOrder(OrderGetRequestXml aRequest) {
        ExtendedConnector aDmsService = getDmsService();

        try {
            ServiceMessageXml aServiceResponse =
                    XmlMapper.toOrderGetResponse(
                            aDmsService.getOrder(XmlMapper.toInternalOrderGetRequest(aRequest, connector)),
                            aRequest, connector);

            return aServiceResponse;

        } catch (ServiceException aServiceException) {

            return new ErrorXml(aRequest.version, aServiceException.getMessage());
        }
    }

    /**
     * Listet Auftrage.
     * @param  aRequest  request
     * @return  response
     */
    public ServiceMessageXml listOrders(OrderListRequestXml aRequest) {
        ExtendedConnector aDmsService = getDmsService();

        try {
            ServiceMessageXml aServiceResponse =
                    XmlMapper.toOrderListResponse(
                            aDmsService.listOrders(XmlMapper.toInternalOrderListRequest(aRequest, connector)),
                            aRequest, connector);

            return aServiceResponse;

        } catch (ServiceException aServiceException) {

            return new ErrorXml(aRequest.version, aServiceException.getMessage());
        }
    }

    /**
     * Erzeugt Auftrag.
     * @param  aRequest  request
     * @return  response
     */
    public ServiceMessageXml createOrder(OrderCreateRequestXml aRequest) {
        ExtendedConnector aDmsService = getDmsService();

        try {
            // Unlike the other operations, the response mapping receives only the version and the
            // brand's code instead of the whole request, so the request's brand must be non-null
            // at this point.
            ServiceMessageXml aServiceResponse =
                    XmlMapper.toOrderCreateResponse(
                            aDmsService.createOrder(XmlMapper.toInternalOrderCreateRequest(aRequest, connector)),
                            aRequest.version, aRequest.brand.user24Code(), connector);

            return aServiceResponse;

        } catch (ServiceException aServiceException) {

            return new ErrorXml(aRequest.version, aServiceException.getMessage());
        }
    }

    /**
     * Ergänzt Auftrag.
     * @param  aRequest  request
     * @return  response
     */
    public ServiceMessageXml appendToOrder(OrderAppendRequestXml aRequest) {
        ExtendedConnector aDmsService = getDmsService();

        try {
            OrderAppendResponseXml aServiceResponse =
                    XmlMapper.toOrderAppendResponse(
                            aDmsService.appendOrder(XmlMapper.toInternalOrderAppendRequest(aRequest, aRequest.version, connector)),
                            aRequest, connector);
            
            // Reached only after the append call and the response mapping both succeeded, so a
            // failed append never touches the messenger; a null source-system order id makes this
            // a no-op.
            notifyMessengerOfOrder(aRequest.orderSourceSystemOrderId);

            return aServiceResponse;

        } catch (ServiceException aServiceException) {

            return new ErrorXml(aRequest.version, aServiceException.getMessage());
        }
    }

    /**
     * Sendet Auftrag.
     * @param  aRequest  request
     * @return  response
     */
    public ServiceMessageXml submitOrder(OrderSubmitRequestXml aRequest) {
        ExtendedConnector aDmsService = getDmsService();

        try {
            OrderSubmitResponseXml aServiceResponse =
                    XmlMapper.toOrderSubmitResponse(
                            aDmsService.submitOrder(XmlMapper.toInternalOrderSubmitRequest(aRequest, aRequest.version, connector)),
                            aRequest, connector);
            
            // Same rule as for append: the messenger is informed only once the submit succeeded
            // and the response exists, and never when the service threw.
            notifyMessengerOfOrder(aRequest.orderSourceSystemOrderId);

            return aServiceResponse;

        } catch (ServiceException aServiceException) {

            return new ErrorXml(aRequest.version, aServiceException.getMessage());
        }
    }

    
    /**
     * Informiert den registrierten Nachrichtendienst (Modul Messenger), wenn eine Auftragsübertragung
     * stattgefunden hat.
     * 
     * Fehler, die bei diesem Aufruf auftreten, werden intern abgefangen und protokolliert.
     * 
     * @param orderID Auftragsnummer, kann <code>null</code> sein.
     */
    private void notifyMessengerOfOrder(String orderID) {
    	
    	// Without an order id there is nothing to identify the order by, so no lookup or
    	// notification happens.
    	if (orderID == null) {
    		return;
    	}
    	
    	// Any exception from the lookup or the messenger is caught and logged here, so a messenger
    	// problem cannot turn an order operation that already succeeded into an error response.
    	try {
    		// Ermittle einen eventuell registrierten Nachrichtendienst
    		MessengerService messenger = (MessengerService)connector.getService(MessengerService.class);
    		log.trace("MessengerService found {}", messenger != null);
    		if (messenger != null) {
    			// Wenn ja informiere diesen über den Auftrag
    			log.info("Notify messenger about transfer of orderId '{}'", orderID);
    			// removeNotification is the call used to inform the messenger that this order was
    			// transferred.
    			messenger.removeNotification(orderID);
    		}
    	} catch (Exception ex) {
    		// Protokolliere interne Fehler
    		log.error("Error tying zu notify Messenger about order submission", ex);
    	}
    }
    
    /**
     * DMS service instance access.
     * Resolves the DMS service from the connector.
     * @return  the DMS service
     * @throws  ServiceException  if no DMS service is available
     */
    private ExtendedConnector getDmsService() {
        // Resolved anew on each call, so the connector decides at request time which DMS service
        // handles it.
        ExtendedConnector dmsService =
                (ExtendedConnector) connector.getService(ExtendedConnector.class);

        // A missing service is reported as ServiceException, which every caller here raises before
        // its try block and therefore passes on.
        if (dmsService == null) {
            throw new ServiceException("DMS service is not available");
        }

        return dmsService;
    }
}
