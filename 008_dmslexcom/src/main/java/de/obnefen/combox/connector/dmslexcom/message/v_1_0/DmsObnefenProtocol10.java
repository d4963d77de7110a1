/*
 * Implements the DMS connector for protocol 1.0 over HTTP. Each command method converts its input
 * with DMSMessageConverter, sends it through exchange, and then acts on the concrete type of the
 * reply. The expected response type is converted back. An ErrorResponseXml or any other type
 * becomes a ConnectorException. exchange marshals the request to a UTF-8 XML string, reads a
 * per-command URL suffix from the ConnectorContext, sends through DmsHttpSender, unmarshals the
 * answer and rejects any version other than "1.0".
 */
package de.obnefen.combox.connector.dmslexcom.message.v_1_0;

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
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Implementation of the OBNEFEN DMS protocol, version 1.0. */
public class DmsObnefenProtocol10 implements ConnectorProtocol, DmsConnector {

  // --- private members

  private final static Logger logger = LoggerFactory.getLogger(DmsObnefenProtocol10.class);

  /**
   * Supplies the "dms.url-suffix.<command>" settings that exchange reads on each call.
   */
  private ConnectorContext settings;

  /**
   * Sends each marshalled request and returns the raw XML reply as a string.
   */
  private DmsHttpSender gateway;

  /**
   * Built once and shared by all calls. Marshaller and Unmarshaller instances are not thread-safe
   * in JAXB, so exchange creates fresh ones each time.
   */
  private JAXBContext jaxbContext;


  // --- construction and destruction

  public DmsObnefenProtocol10(final ConnectorContext settings,
                             final DmsHttpSender gateway) {
    this.settings = settings;
    this.gateway = gateway;

    // A failure here is rethrown as ConnectorException, so no instance can exist without a JAXB
    // context.
    try {
      jaxbContext = JAXBContext.newInstance(DMSMessageXml.class);
    } catch (JAXBException e) {
      logger.error("Cannot initialize DMS protocol 1.0", e);
      throw new ConnectorException("Cannot initialize DMS protocol 1.0", e);
    }
  }


  // --- availability

  @Override
  public void checkAvailability(final DmsObnefenConfig requestCtx) {
    // This method sets only protocolVersion and never sets commandsChecked. While commandsChecked
    // is false, the probe is therefore sent on every call.
    if (StringUtils.isBlank(requestCtx.protocolVersion) || !requestCtx.commandsChecked) {
      final CommandsAvailableRequestXml notify = DMSMessageConverter.createCommandsAvailableRequest();
      // The reply content is ignored. Any reply that parses with version "1.0" counts as success,
      // and that includes an ErrorResponseXml.
      exchange(notify, requestCtx, "commands-available");
      // This is reached only after a successful exchange. If exchange throws, protocolVersion
      // stays as it was, so the next call probes again.
      requestCtx.protocolVersion = "1.0";
    }
  }


  /**
   * Returns a fixed list without contacting the DMS. order-submit is absent, which matches
   * submitOrder always throwing.
   */
  @Override
  public DmsCommands commandsAvailable(final DmsObnefenConfig requestCtx) {
    final List<String> commands = new ArrayList<String>();
    commands.add("stock-information");
    commands.add("order-list");
    commands.add("order-get");
    commands.add("order-create");
    commands.add("order-append");

    final DmsCommands result = new DmsCommands();
    result.protocolVersion = "1.0";
    result.commands = commands;
    return result;
  }


  // --- stock information

  @Override
  public StockResponse stockInformation(final StockRequest request,
                                                 final DmsObnefenConfig requestCtx) {
    // Each command method follows the same shape: convert, call exchange with the command name,
    // then branch on the reply type. The command name also selects the URL suffix setting.
    final StockInformationRequestXml requestMsg = DMSMessageConverter.convertStockInformation(request);
    final DMSMessageXml responseMsg = exchange(requestMsg, requestCtx, "stock-information");

    if (responseMsg instanceof StockInformationResponseXml) {
      return DMSMessageConverter.convertStockInformation((StockInformationResponseXml) responseMsg);
    } else if (responseMsg instanceof ErrorResponseXml) {
      final ErrorResponseXml error = (ErrorResponseXml) responseMsg;
      throw new ConnectorException("Error in stock information: " + error.message);
    } else {
      throw new ConnectorException("Unexpected response type in stock-information: " + responseMsg.getClass().getName());
    }
  }


  // --- orders

  @Override
  public OrderListResponse listOrders(final VehicleRequest requestData,
                                    final DmsObnefenConfig requestCtx) {
    // Orders are looked up by dealer, customer number and brand from the VehicleRequest.
    final OrderListRequestXml requestMsg = DMSMessageConverter.convertOrderList(requestData);
    final DMSMessageXml responseMsg = exchange(requestMsg, requestCtx, "order-list");

    if (responseMsg instanceof OrderListResponseXml) {
      return DMSMessageConverter.convertOrderList((OrderListResponseXml) responseMsg);
    } else if (responseMsg instanceof ErrorResponseXml) {
      final ErrorResponseXml error = (ErrorResponseXml) responseMsg;
      throw new ConnectorException("Error in orders list: " + error.message);
    } else {
      throw new ConnectorException("Unexpected response type in orders-list: " + responseMsg.getClass().getName());
    }
  }


  @Override
  public OrderDetail getOrder(final String orderId,
                                 final DmsObnefenConfig requestCtx) {
    // Only the order id is sent, and the full item list comes back in the reply.
    final OrderGetRequestXml requestMsg = DMSMessageConverter.convertOrderGet(orderId);
    final DMSMessageXml responseMsg = exchange(requestMsg, requestCtx, "order-get");

    if (responseMsg instanceof OrderGetResponseXml) {
      return DMSMessageConverter.convertOrderGet((OrderGetResponseXml) responseMsg);
    } else if (responseMsg instanceof ErrorResponseXml) {
      final ErrorResponseXml error = (ErrorResponseXml) responseMsg;
      throw new ConnectorException("Error in order get: " + error.message);
    } else {
      throw new ConnectorException("Unexpected response type in order-get: " + responseMsg.getClass().getName());
    }
  }


  @Override
  public OrderResult createOrder(final CustomerLookup requestData,
                                       final DmsObnefenConfig requestCtx) {
    // The outcome, including whether the order was accepted, is returned as an OrderResult and
    // does not throw. Only an error reply or an unexpected reply type throws.
    final OrderCreateRequestXml requestMsg = DMSMessageConverter.convertOrderCreate(requestData);
    final DMSMessageXml responseMsg = exchange(requestMsg, requestCtx, "order-create");

    if (responseMsg instanceof OrderCreateResponseXml) {
      return DMSMessageConverter.convertOrderCreate((OrderCreateResponseXml) responseMsg);
    } else if (responseMsg instanceof ErrorResponseXml) {
      final ErrorResponseXml error = (ErrorResponseXml) responseMsg;
      throw new ConnectorException("Error in order create: " + error.message);
    } else {
      throw new ConnectorException("Unexpected response type in order-create: " + responseMsg.getClass().getName());
    }
  }


  @Override
  public OrderResponse appendOrder(final OrderRequest requestData,
                                       final DmsObnefenConfig requestCtx) {
    // This order id is rejected before any conversion or network call.
    if ("pl24connect_DUMMY_ORDER_ID".equals(requestData.orderId)) {
      throw new ConnectorException("OrderId 'pl24connect_DUMMY_ORDER_ID' is permitted only for ObneFen 3.0");
    }

    final OrderAppendRequestXml requestMsg = DMSMessageConverter.convertOrderAppend(requestData);
    final DMSMessageXml responseMsg = exchange(requestMsg, requestCtx, "order-append");

    if (responseMsg instanceof OrderAppendResponseXml) {
      final OrderResponse result = DMSMessageConverter.convertOrderAppend((OrderAppendResponseXml) responseMsg);
      // The append reply has no order id, so it is taken from the request.
      result.orderId = requestData.orderId;
      return result;
    } else if (responseMsg instanceof ErrorResponseXml) {
      final ErrorResponseXml error = (ErrorResponseXml) responseMsg;
      throw new ConnectorException("Error in order-append: " + error.message);
    } else {
      throw new ConnectorException("Unexpected response type in order-append: " + responseMsg.getClass().getName());
    }
  }


  @Override
  public OrderUpdateResponse submitOrder(final OrderEditRequest requestData,
                                       final DmsObnefenConfig reqCtx) {
    // Always throws, because protocol 1.0 has no order-submit command.
    throw new ConnectorException("ObneFen Spec. 1.0 doesn't support order-submit!");
  }


  // --- implementation

  private DMSMessageXml exchange(final DMSMessageXml requestMsg, final DmsObnefenConfig requestCtx, final String msgType) {
    // Every command goes through this method, which returns the parsed reply of whatever
    // registered type the DMS sent. The caller checks that type.
    try {
      // marshall the request to string
      final Marshaller marsh = jaxbContext.createMarshaller();
      // Sets the encoding declared in the XML header. The text itself is collected in a
      // StringWriter as characters.
      marsh.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
      final StringWriter strwriter = new StringWriter();
      marsh.marshal(requestMsg, strwriter);
      final String request = strwriter.toString();

      // send the request
      final String urlSuffix = (String) settings.getSetting(new Setting<>("dms.url-suffix." + msgType, String.class));
      // The suffix comes from a key built from msgType, so "order-get" looks up
      // "dms.url-suffix.order-get". A command without that setting passes whatever the context
      // returns.
      final String response = gateway.sendRequest(request, requestCtx, urlSuffix);

      // parse the response
      final Unmarshaller parser = jaxbContext.createUnmarshaller();
      // Any registered message class can come back here, for example an error element in place of
      // the expected response.
      final DMSMessageXml responseMsg = (DMSMessageXml) parser.unmarshal(new StringReader(response));

      // check the protocol version in the response
      if (!DMSMessageConverter.protocolVersion.equals(responseMsg.version)) {
        // This check also applies to error replies. An error element whose version is not "1.0" is
        // reported as a version problem, not with its message. The ConnectorException thrown here
        // is unchecked and not a JAXBException, so the catch blocks below let it pass.
        throw new ConnectorException(requestCtx.brand.name() + ": Unexpected DMS protocol version " + responseMsg.version);
      }

      return responseMsg;
    } catch (UnmarshalException e) {
      // additionally log unparsable answers to commands-available
      if ("commands-available".equals(msgType)) {
        logger.debug("{}: {} delivered a not parsable answer.", requestCtx.brand.name(), "commands-available");
      }
      // UnmarshalException extends JAXBException, so this catch must stay before the general one.
      // In the other order, the compiler rejects it as unreachable.
      throw new ConnectorException(requestCtx.brand.name() + ": Error parsing XML", e);
    } catch (JAXBException e) {
      // Covers marshalling failures and any other JAXB error. The cause is kept for the log.
      throw new ConnectorException(requestCtx.brand.name() + ": Error generating or parsing XML", e);
    }
  }
}
