/*
 * Runs each DMS command as one XML exchange over HTTP. A call checks the command against the list
 * cached for the config's URL, has DMSMessageConverter build the request, and hands it to
 * sendRequest. sendRequest marshals the request, posts it through DmsHttpSender to a configured
 * path suffix, parses the reply and rejects unsupported versions. The caller then dispatches on
 * the reply type: the expected response becomes a bean, while an error reply or any other type
 * becomes a ConnectorException. commandsAvailable fills the command cache, and checkAvailability
 * stores the reported version in the config for later request builders.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorProtocol;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.Setting;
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
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of DMS protocol specification 2.1
 */
public class DmsObnefenProtocol21 implements ConnectorProtocol, DmsConnector {

   private static final Logger LOG = LoggerFactory.getLogger(DmsObnefenProtocol21.class);

   /**
    * Source of the per-command URL path suffixes read in sendRequest.
    */
   private ConnectorContext configuration;
   private DmsHttpSender httpTransport;
   /**
    * Built once from the root message class and shared by all calls; a new marshaller and
    * unmarshaller are created for each request.
    */
   private JAXBContext jaxbContext;
   /**
    * Command names reported by each DMS, keyed by config URL. The synchronized wrapper lets
    * concurrent calls read and replace entries, and each commands-available call replaces the
    * entry for its URL while nothing removes entries.
    */
   private Map<String, List<String>> availableCommandsByUrl;

   /**
    * A JAXB setup failure is logged and rethrown as ConnectorException, so construction fails
    * instead of leaving an instance without a context.
    */
   public DmsObnefenProtocol21(ConnectorContext configuration, DmsHttpSender httpTransport) {
      this.configuration = configuration;
      this.httpTransport = httpTransport;
      availableCommandsByUrl = Collections.synchronizedMap(new HashMap<String, List<String>>());
      try {
         jaxbContext = JAXBContext.newInstance(DMSMessageXml.class);
      } catch (JAXBException exception) {
         LOG.error("Cannot initialize DMS protocol 2.1", exception);
         throw new ConnectorException("Cannot initialize DMS protocol 2.1", exception);
      }
   }


   // DMS protocol

   @Override
   public void checkAvailability(DmsObnefenConfig context) {
      // Runs commands-available, which also refreshes the command cache for this URL, and writes
      // the reported version into the config. Request builders read that field, so calls made
      // before this one send whatever version the config already held.
      context.protocolVersion = commandsAvailable(context).protocolVersion;
   }

   @Override
   public DmsCommands commandsAvailable(DmsObnefenConfig context) {
      CommandsAvailableRequestXml requestXml = DMSMessageConverter.createCommandsAvailable();
      DMSMessageXml responseXml = sendRequest(requestXml, context, "commands-available");
      // sendRequest has already checked the version, so only the type is dispatched here. The same
      // three-way dispatch (expected type, error reply, anything else) is used by every command
      // below.
      if (responseXml instanceof CommandsAvailableResponseXml) {
         List<String> commands = DMSMessageConverter.convertCommandsAvailable((CommandsAvailableResponseXml)responseXml);
         availableCommandsByUrl.put(context.url, commands);
         DmsCommands result = new DmsCommands();
         result.commands = commands;
         result.protocolVersion = responseXml.version;
         return result;
      } else if (responseXml instanceof ErrorResponseXml) {
         ErrorResponseXml errorResponse = (ErrorResponseXml)responseXml;
         throw new ConnectorException("Error in commands-available: " + errorResponse.message);
      } else {
         throw new ConnectorException(
            "Unexpected response type in commands-available: " + responseXml.getClass().getName());
      }
   }

   // DmsConnector

   @Override
   public StockResponse stockInformation(StockRequest request, DmsObnefenConfig context) {
      // When no command list is cached for this URL, the check passes and the request is sent
      // anyway.
      checkCommandAvailable("stock-information", context);
      StockInformationRequestXml requestXml = DMSMessageConverter.convertStockInformation(request, context);
      DMSMessageXml responseXml = sendRequest(requestXml, context, "stock-information");
      if (responseXml instanceof StockInformationResponseXml) {
         return DMSMessageConverter.convertStockInformation((StockInformationResponseXml)responseXml);
      } else if (responseXml instanceof ErrorResponseXml) {
         ErrorResponseXml errorResponse = (ErrorResponseXml)responseXml;
         throw new ConnectorException("Error in stock information: " + errorResponse.message);
      } else {
         throw new ConnectorException(
            "Unexpected response type in stock-information: " + responseXml.getClass().getName());
      }
   }

   /**
    * Requires order-list in the cached commands when a list exists; the reply becomes summaries
    * without line items.
    */
   @Override
   public OrderListResponse listOrders(VehicleRequest request, DmsObnefenConfig context) {
      checkCommandAvailable("order-list", context);
      OrderListRequestXml requestXml = DMSMessageConverter.convertOrderList(request, context);
      DMSMessageXml responseXml = sendRequest(requestXml, context, "order-list");
      if (responseXml instanceof OrderListResponseXml) {
         return DMSMessageConverter.convertOrderList((OrderListResponseXml)responseXml);
      } else if (responseXml instanceof ErrorResponseXml) {
         ErrorResponseXml errorResponse = (ErrorResponseXml)responseXml;
         throw new ConnectorException("Error in orders list: " + errorResponse.message);
      } else {
         throw new ConnectorException(
            "Unexpected response type in orders-list: " + responseXml.getClass().getName());
      }
   }

   @Override
   public OrderDetail getOrder(String orderId, DmsObnefenConfig context) {
      checkCommandAvailable("order-get", context);
      OrderGetRequestXml requestXml = DMSMessageConverter.convertOrderGet(orderId, context);
      DMSMessageXml responseXml = sendRequest(requestXml, context, "order-get");
      if (responseXml instanceof OrderGetResponseXml) {
         return DMSMessageConverter.convertOrderGet((OrderGetResponseXml)responseXml);
      } else if (responseXml instanceof ErrorResponseXml) {
         ErrorResponseXml errorResponse = (ErrorResponseXml)responseXml;
         throw new ConnectorException("Error in order get: " + errorResponse.message);
      } else {
         throw new ConnectorException(
            "Unexpected response type in order-get: " + responseXml.getClass().getName());
      }
   }

   /**
    * A rejected order comes back as a result with orderAccepted false, not as an exception; only
    * error replies and unexpected types throw.
    */
   @Override
   public OrderResult createOrder(CustomerLookup request, DmsObnefenConfig context) {
      checkCommandAvailable("order-create", context);
      OrderCreateRequestXml requestXml = DMSMessageConverter.convertOrderCreate(request, context);
      DMSMessageXml responseXml = sendRequest(requestXml, context, "order-create");
      if (responseXml instanceof OrderCreateResponseXml) {
         return DMSMessageConverter.convertOrderCreate((OrderCreateResponseXml)responseXml);
      } else if (responseXml instanceof ErrorResponseXml) {
         ErrorResponseXml errorResponse = (ErrorResponseXml)responseXml;
         throw new ConnectorException("Error in order create: " + errorResponse.message);
      } else {
         throw new ConnectorException(
            "Unexpected response type in order-create: " + responseXml.getClass().getName());
      }
   }

   @Override
   public OrderResponse appendOrder(OrderRequest request, DmsObnefenConfig context) {
      // A reserved placeholder order id is rejected before the command check or any request is
      // made.
      if ("pl24connect_DUMMY_ORDER_ID".equals(request.orderId)) {
         throw new ConnectorException("OrderId 'pl24connect_DUMMY_ORDER_ID' is permitted only for Fabrikam 3.0");
      }
      checkCommandAvailable("order-append", context);
      OrderAppendRequestXml requestXml = DMSMessageConverter.convertOrderAppend(request, context);
      DMSMessageXml responseXml = sendRequest(requestXml, context, "order-append");
      if (responseXml instanceof OrderAppendResponseXml) {
         return DMSMessageConverter.convertOrderAppend((OrderAppendResponseXml)responseXml);
      } else if (responseXml instanceof ErrorResponseXml) {
         ErrorResponseXml errorResponse = (ErrorResponseXml)responseXml;
         throw new ConnectorException("Error in order-append: " + errorResponse.message);
      } else {
         throw new ConnectorException(
            "Unexpected response type in order-append: " + responseXml.getClass().getName());
      }
   }

   @Override
   public OrderUpdateResponse submitOrder(OrderEditRequest request, DmsObnefenConfig context) {
      // Always fails and sends no request, since this protocol version offers no order-submit
      // command.
      throw new ConnectorException("Fabrikam Spec. 2.1 doesn't support order-submit!");
   }

   /**
    * Throws only when a list is cached for the URL and that list lacks the command. With no cached
    * list, for example before commandsAvailable has run for this URL, every command is allowed.
    * Names must match the reported ones exactly.
    */
   private void checkCommandAvailable(String command, DmsObnefenConfig context) {
      List<String> availableCommands = availableCommandsByUrl.get(context.url);
      if (availableCommands != null) {
         if (!availableCommands.contains(command)) {
            throw new ConnectorException("Command '" + command + "' is not available in DMS");
         }
      }
   }

   // XML transport

   private DMSMessageXml sendRequest(DMSMessageXml requestXml, DmsObnefenConfig context, String commandSuffixKey) {
      // Marshals the request as UTF-8 and sends it to the path suffix configured under
      // "dms.url-suffix." plus the command key, for example "dms.url-suffix.order-get". The reply
      // is unmarshalled to whichever registered message class matches its root element.
      try {
         Marshaller marshaller = jaxbContext.createMarshaller();
         marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
         StringWriter sw = new StringWriter();
         marshaller.marshal(requestXml, sw);

         String xmlOut = sw.toString();
         String pathSuffix = configuration.getSetting(new Setting<>("dms.url-suffix." + commandSuffixKey, String.class));
         String xmlIn = httpTransport.sendRequest(xmlOut, context, pathSuffix);

         // parse the response without DTDs or external entities
         XMLInputFactory inputFactory = XMLInputFactory.newFactory();
         inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
         inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
         // Passing JAXB a reader from this configured factory makes the unmarshaller use these
         // parser settings.
         XMLStreamReader reader = inputFactory.createXMLStreamReader(new StringReader(xmlIn));
         DMSMessageXml responseXml = (DMSMessageXml)jaxbContext.createUnmarshaller().unmarshal(reader);
         // This check runs before callers look at the type, so even an error reply with an unknown
         // or missing version surfaces as a version error instead of its own message.
         if (!DMSMessageConverter.SUPPORTED_VERSIONS.contains(responseXml.version)) {
            throw new ConnectorException("Unexpected DMS protocol version " + responseXml.version);
         }

         return responseXml;
      } catch (JAXBException exception) {
         throw new ConnectorException("Error generating or parsing XML", exception);
      } catch (XMLStreamException exception) {
         throw new ConnectorException("Error generating or parsing XML", exception);
      }
   }
}
