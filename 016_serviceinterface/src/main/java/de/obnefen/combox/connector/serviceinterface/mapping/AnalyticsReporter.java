/*
 * Converts a finished ServiceCall into a ServiceInterfaceEvent and hands it to the connector's
 * OrderEventListener service. report first derives a command name from the request's class name
 * and drops calls whose name is not in the sorted commandNames array. For stock-information and
 * order-append requests, it attaches article ids and quantities as event items. Failures while
 * building or sending the event are logged and not rethrown.
 */
package de.obnefen.combox.connector.serviceinterface.mapping;

import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.Connector;
import de.obnefen.combox.connector.ServiceException;
import de.obnefen.combox.connector.service.ServiceInterfaceEvent;
import de.obnefen.combox.connector.service.OrderEventListener;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.ServiceMessageXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderAppendRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.stockinfo.StockInformationRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.stockinfo.StockInformationRequestXml$StockRequestItemXml;
import de.obnefen.combox.model.BrandGroup;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyticsReporter {

  private static final Logger log = LoggerFactory.getLogger(AnalyticsReporter.class);

  // must stay sorted for the binary search to work!
  private static String[] commandNames = { "ORDER_APPEND", "ORDER_CREATE", "STOCK_QUERY_DMS" };

  private Connector connector;



  AnalyticsReporter(Connector connector) {
    this.connector = connector;
  }


  /**
   * commandNames is searched with Arrays.binarySearch, which returns a negative index when the
   * name is absent. A new name must keep alphabetic order, e.g. "ORDER_GET" belongs after
   * "ORDER_CREATE".
   */
  void report(ServiceCall serviceCall) {
    String commandName = toCommandName(serviceCall.getRequest());

    // early exit
    if (Arrays.binarySearch(commandNames, commandName) < 0) {
      log.debug("Not relevant for analytics: '" + commandName + "'");
      return;
    }

    try {
      OrderEventListener eventService = getEventService();

      if (eventService == null) {
        log.error("OrderGatewayEventService not available. Cannot send event.");
        return;
      }

      // Each event gets a fresh random UUID. The account login and the initial country code are
      // read from the connector settings on every call.
      ServiceInterfaceEvent eventRequest = new ServiceInterfaceEvent(
        null,
        UUID.randomUUID().toString(),
        BrandGroup.of(serviceCall.brand).name(),
        commandName,
        connector.getValue(Setting.accountLogin),
        connector.getValue(Setting.dmsInitialCountryCode),
        serviceCall.brand,
        serviceCall.getRequestTime(),
        serviceCall.getResponseTime(),
        serviceCall.getTransactionStatus(),
        serviceCall.getErrorMessage()
      );
      // Items are added after construction and before sending, so the listener receives the
      // complete event.
      addRequestItems(serviceCall.getRequest(), eventRequest);

      eventService.onServiceInterfaceEvent(eventRequest);

    }  catch (Exception ex) {
      // This also catches the ServiceException that getEventService throws when no listener is
      // registered; only the message is logged.
      log.error("Error trying to send event: " + ex.getMessage());
    }
  }



  private void addRequestItems(ServiceMessageXml request, ServiceInterfaceEvent eventRequest) {
    if (request instanceof StockInformationRequestXml) {
      for (StockInformationRequestXml$StockRequestItemXml item : ((StockInformationRequestXml) request).stockItems) {
        eventRequest.addItem(item.articleId, item.stockRequested);
      }
    } else if (request instanceof OrderAppendRequestXml) {
      addOrderItems(((OrderAppendRequestXml) request).items, eventRequest);
    }
  }



  private void addOrderItems(List<OrderAppendRequestXml.OrderAppendRequestItemXml> items, ServiceInterfaceEvent eventRequest) {
    for (OrderAppendRequestXml.OrderAppendRequestItemXml item : items) {
      eventRequest.addItem(item.articleId, item.units);
    }
  }



  /**
   * The name is built from the class name. "OrderAppendRequestXml" gives type "OrderAppend", whose
   * uppercase letter after index 0 is at 5, so the result is "ORDER_" + "APPEND".
   * StockInformationRequestXml becomes "STOCK_QUERY_DMS". A class name without "Request" makes
   * substring fail, and a single-word type makes getAsInt fail; both cases yield "Unknown".
   */
  private String toCommandName(ServiceMessageXml request) {
    String commandName;

    Class<? extends ServiceMessageXml> requestType = request.getClass();

    try {
      String requestSimpleName = request.getClass().getSimpleName();
      String type = requestSimpleName.substring(0, requestSimpleName.indexOf("Request"));

      int firstUppercaseIdx = IntStream.range(1, type.length())
          .filter(i -> Character.isUpperCase(type.charAt(i)))
          .findAny()
          .getAsInt();

      commandName = type.substring(0, firstUppercaseIdx).toUpperCase() + "_";

      if (StockInformationRequestXml.class.equals(requestType)) {
        commandName += "QUERY_DMS";
      } else {
        commandName += type.substring(firstUppercaseIdx).toUpperCase();
      }
    } catch (Exception ex) {
      log.error("Error determining command fpr event: " + ex.getMessage());
      commandName = "Unknown";
    }

    return commandName;
  }





  /**
   * Throws instead of returning null, so report's own null check is never the path taken for a
   * missing service.
   */
  private OrderEventListener getEventService() {
    OrderEventListener eventService = connector.getService(OrderEventListener.class);
    if (eventService == null) {
      throw new ServiceException("Event service is not available");
    }
    return eventService;
  }
}
