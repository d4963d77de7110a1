/*
 * Handles service messages sent by POST. Preflight and origin checks come first, then
 * checkRequest, then a JAXB context chosen by protocol version, then the expiry check. The parsed
 * request is wrapped in a ServiceCall and dispatched by type to DmsRequestProcessor, and the
 * response is sent and reported to AnalyticsReporter. For protocol "1.0" when every configured
 * brand shares one DMS URL, the static lastBrand carries the brand from stock, list, create and
 * get requests into later get and append requests. lastBrand is static, so all handler instances
 * and concurrent exchanges share it.
 */
package de.obnefen.combox.connector.serviceinterface.mapping;

import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.connector.BrandRegistry;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.Connector;
import de.obnefen.combox.connector.ServiceException;
import de.obnefen.combox.connector.serviceinterface.AbstractServiceHandler;
import de.obnefen.combox.connector.serviceinterface.ExchangeContext;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.CommandsAvailableRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.ErrorXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.ServiceMessageXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderAppendRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderCreateRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderGetRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderGetResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderListRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.stockinfo.StockInformationRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.v10.CommandsAvailableResponseXml10;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.v11.CommandsAvailableResponseXml11;
import de.obnefen.combox.support.Brand;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ServiceMessageHandler extends AbstractServiceHandler {

  private static final Logger log = LoggerFactory.getLogger(ServiceMessageHandler.class);

  /**
   * The two contexts differ only in the commands-available response class, which has a separate
   * type for "1.0" and for later versions.
   */
  private JAXBContext v10Context;

  private JAXBContext v11Context;


  /**
   * This is written by "1.0" stock-information, order-list, order-create and order-get calls, and
   * read by order-get and order-append calls when sharedUrl is true.
   */
  private static String lastBrand = null;

  private AnalyticsReporter eventReporter;

  private DmsRequestProcessor processor;


  protected ServiceMessageHandler(Connector connector) throws JAXBException {
    super(connector);
    processor = new DmsRequestProcessor(connector);
    eventReporter = new AnalyticsReporter(connector);
    v10Context = JAXBContext.newInstance(ServiceMessageXml.class, CommandsAvailableResponseXml10.class);
    v11Context = JAXBContext.newInstance(ServiceMessageXml.class, CommandsAvailableResponseXml11.class);
  }


  // handle HTTP OPTIONS requests and CORS
  // handle HTTP POST requests
  @Override
  protected void handleRequest(HttpExchange exchange) {
    try {

      // handle CORS Preflight Request

      if (exchange.getRequestMethod().equals("OPTIONS")) {
        handlePreflight(exchange);
        return;
      }


      if (!checkOrigin(exchange)) {
      // reject and prevent processing
        return;
      }


      // process POST requests for valid origins

      ExchangeContext context = checkRequest(exchange, "POST");

      if (context == null) {
        return;
      }

      JAXBContext jaxbContext = null;
      // "1.0" selects v10Context; any other version string, including unexpected ones, selects
      // v11Context.
      switch (context.protocolVersion) {
        case "1.0":
          jaxbContext = v10Context;
          break;
        default:
          jaxbContext = v11Context;
      }

      // A true result means the exchange has been rejected and processing stops.
      if (rejectIfExpired(exchange, context, connector, jaxbContext)) {
        return;
      }

      ServiceCall serviceCall = null;

      try {
        ServiceMessageXml request = (ServiceMessageXml) parseRequest(exchange, context.iv, jaxbContext);

        // The ServiceCall exists only after a successful parse. If parsing throws
        // ServiceException, serviceCall stays null, so no event is reported, but an error response
        // is still sent.
        serviceCall = new ServiceCall(request);

        ServiceMessageXml response = processRequest(serviceCall);

        serviceCall.setResponse(response);
        sendResponse(response, exchange, HttpURLConnection.HTTP_OK, context.iv, jaxbContext);
        // Reporting happens after the response is sent, so event handling does not delay the
        // reply.
        eventReporter.report(serviceCall);

      } catch (ServiceException ex) {
        log.warn("Error handling service message", ex);
        ErrorXml response = new ErrorXml(context.protocolVersion, ex.getMessage());
        if (serviceCall != null) {
          serviceCall.setResponse(response);
          eventReporter.report(serviceCall);
        }
        // Errors go out as ErrorXml with HTTP 200, and the exception is then rethrown to the
        // caller.
        sendResponse(response, exchange, HttpURLConnection.HTTP_OK, context.iv, jaxbContext);
        throw ex;
      }

    } catch (IOException ex) {
      throw new ServiceException("Error sending response", ex);
    }
  }


  /**
   * For example, version "1.0" with a shared brand gives sharedUrl true and v10NoAdvance false, so
   * every command is dispatched. "1.0" without a shared brand gives v10NoAdvance true, so only
   * commands-available and stock-information are handled and the rest end in "Command not
   * implemented". Any other version dispatches everything.
   */
  private ServiceMessageXml processRequest(ServiceCall serviceCall) {
    ServiceMessageXml request = serviceCall.getRequest();
    ServiceMessageXml response;

    log.debug("Handle request for '{}'", request.getClass().getSimpleName());

    Brand sharedUrlBrand = findSharedBrand();
    boolean sharedUrl = "1.0".equals(request.version) && (sharedUrlBrand != null);
    boolean isV10 = "1.0".equals(request.version);
    boolean v10NoAdvance = isV10 && !sharedUrl;

    if (request instanceof CommandsAvailableRequestXml) {
      CommandsAvailableRequestXml r = (CommandsAvailableRequestXml) request;
      response = processor.commandsAvailable(r, sharedUrl, sharedUrlBrand);
      // The brand on the ServiceCall is used for analytics and is null when the request's code is
      // not a known user24 code.
      serviceCall.setBrand(Brand.getByUser24(r.brand));
    } else if (request instanceof StockInformationRequestXml) {
      StockInformationRequestXml xml = (StockInformationRequestXml) request;
      serviceCall.setBrand(Brand.getByUser24(xml.brand));
      if ("1.0".equals(request.version)) {
        // remember the last brand
        lastBrand = ((StockInformationRequestXml) request).brand;
      }
      response = processor.stockInformation(xml);

    } else if ((request instanceof OrderGetRequestXml) && !v10NoAdvance) {
      OrderGetRequestXml xml = (OrderGetRequestXml) request;
      serviceCall.setBrand(Brand.getByUser24(xml.brand));
      if (sharedUrl) {
        // restore the last brand before conducting get-order
        xml.brand = lastBrand;
      }
      response = processor.orderGet(xml);
      if ("1.0".equals(request.version)) {
        lastBrand = ((OrderGetResponseXml) response).brand;
      }

    } else if ((request instanceof OrderListRequestXml) && !v10NoAdvance) {
      OrderListRequestXml xml = (OrderListRequestXml) request;
      serviceCall.setBrand(Brand.getByUser24(xml.brand));
      if ("1.0".equals(request.version)) {
        // remember the last brand
        lastBrand = ((OrderListRequestXml) request).brand;
      }
      response = processor.orderList(xml);

    } else if ((request instanceof OrderCreateRequestXml) && !v10NoAdvance) {
      OrderCreateRequestXml xml = (OrderCreateRequestXml) request;
      serviceCall.setBrand(Brand.getByUser24(xml.brand));
      if ("1.0".equals(request.version)) {
        // remember the last brand
        lastBrand = ((OrderCreateRequestXml) request).brand;
      }
      response = processor.orderCreate(xml);

    } else if ((request instanceof OrderAppendRequestXml) && !v10NoAdvance) {
      OrderAppendRequestXml xml = (OrderAppendRequestXml) request;
      serviceCall.setBrand(Brand.getByUser24(xml.brand));
      if (sharedUrl) {
        // Unlike order-get, append keeps a brand the request already carries and only fills in a
        // missing one.
        if (xml.brand == null) {
          xml.brand = lastBrand;
        }
      }
      response = processor.orderAppend(xml);

    } else {
      log.warn("Command '{}' not implemented", request.getClass().getSimpleName());
      throw new ServiceException("Command not implemented");
    }

    // The response version is always forced to the request's version, including for ErrorXml
    // returned by the processor.
    response.version = request.version;

    return response;
  }


  /**
   * If the first brand has no URL, url1st stays null and the next brand becomes the reference. For
   * example, A (none), B "x", C "x" returns B. Later brands without a URL are skipped with a
   * warning, and no configured brands gives null.
   */
  private Brand findSharedBrand() {
    // returns the first brand if all brands with a URL share the same DMS URL, otherwise null
    String url1st = null;
    Brand brand1st = null;
    for (Brand brand : BrandRegistry.getConfiguredBrands(connector.getContext())) {
      Setting<String> urlKey = new Setting<>("dms." + brand.user24Code() + ".0.url", String.class);
      String url = connector.<String>getValue(urlKey);
      log.debug("Brand {} has url {}", brand.user24Code(), url);
      if (url1st == null) {
        url1st = url;
        brand1st = brand;
      } else {
        if (url == null) {
          log.warn("No URL set for {}", brand.user24Code());
        } else if (!url.equals(url1st)) {
          log.info("No full support for service interface 1.0");
          brand1st = null;
          break;
        }
      }
    }
    return brand1st;
  }
}
