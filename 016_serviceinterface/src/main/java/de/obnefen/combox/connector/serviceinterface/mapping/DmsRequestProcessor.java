/*
 * Turns service-interface requests into calls on the connector's ExtendedConnector through
 * ServiceMessageMapper, and maps the results back to XML messages. Each operation looks up the DMS
 * service per call and throws ServiceException when it is absent. A ServiceException raised during
 * mapping or by the DMS is instead returned as an ErrorXml carrying the request's version. An
 * order-id-to-brand cache is filled by orderList and orderCreate and read by orderAppend when an
 * append request carries no brand. commandsAvailable builds the advertised command list from the
 * protocol version and each brand's configured DMS type.
 */
package de.obnefen.combox.connector.serviceinterface.mapping;

import de.obnefen.combox.connector.Connector;
import de.obnefen.combox.connector.ServiceException;
import de.obnefen.combox.connector.dms.DmsConfigFactory;
import de.obnefen.combox.connector.dms.ExtendedConnector;
import de.obnefen.combox.connector.dms.DmsConnector;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResult;
import de.obnefen.combox.connector.message.OrderDetailRequest;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.OrderEditRequest;
import de.obnefen.combox.connector.message.OrderSummary;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.serviceinterface.BrandCache;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.CommandsAvailableRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.ErrorXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.ServiceMessageXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderAppendRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderCreateRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderGetRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderListRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.stockinfo.StockInformationRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.v10.CommandsAvailableResponseXml10;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.v10.CommandsAvailableResponseXml10$CommandXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.v11.CommandsAvailableResponseXml11;
import de.obnefen.combox.support.Brand;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DmsRequestProcessor {

  private static final Logger log = LoggerFactory.getLogger(DmsRequestProcessor.class);

  private Connector connector;

  private BrandCache orderBrands;

  public DmsRequestProcessor(Connector connector) {
    this.connector = connector;
    // The cache lives as long as this processor, so brands stored by one request are available to
    // appends in later requests.
    orderBrands = new BrandCache(3);
  }



  /**
   * For version "1.0", the shared brand's commands are used only when sharedUrl is set, and
   * "commands-available" is appended when missing. "stock-information" is added whenever a shared
   * brand is given. With no shared brand, the result is just ["commands-available"].
   */
  protected final ServiceMessageXml commandsAvailable(CommandsAvailableRequestXml request, boolean sharedUrl, Brand sharedBrand) {
    List<String> commands = new ArrayList<>();

    if ("1.0".equals(request.version)) {
      CommandsAvailableResponseXml10 response = new CommandsAvailableResponseXml10();

      if (sharedUrl) {
        commands.addAll(commandsForBrand(sharedBrand));
      }
      if (commands.isEmpty() || !commands.contains("commands-available")) {
        commands.add("commands-available");
      }
      if (!commands.contains("stock-information") && (sharedBrand != null)) {
        commands.add("stock-information");
      }

      for (String command : commands) {
        CommandsAvailableResponseXml10$CommandXml xml = new CommandsAvailableResponseXml10$CommandXml();
        // The list always holds at least "commands-available" here, so the version is always set,
        // even though the assignment sits inside the loop.
        response.version = "1.0";
        xml.name = command;
        response.commands.add(xml);
      }
      return response;

    } else {
      CommandsAvailableResponseXml11 response = new CommandsAvailableResponseXml11();

      // Without a brand, the entries returned by listBrands are added to the command list. An
      // unknown brand code leaves only "commands-available".
      if (request.brand == null) {
        ExtendedConnector dmsService = connector.getService(ExtendedConnector.class);
        if (dmsService != null) {
          commands.addAll(dmsService.listBrands());
        }
      } else {
        Brand brand = Brand.getByUser24(request.brand);
        if (brand != null) {
          // This replaces the list rather than appending to it, so only the brand's own commands
          // plus "commands-available" are returned.
          commands = commandsForBrand(brand);
        }
      }
      if (commands.isEmpty() || !commands.contains("commands-available")) {
        commands.add("commands-available");
      }
      response.commands.addAll(commands);
      return response;
    }
  }



  public ServiceMessageXml stockInformation(StockInformationRequestXml xml) {
    ExtendedConnector dmsService = connector.getService(ExtendedConnector.class);
    if (dmsService == null) {
      throw new ServiceException("DMS service is not available");
    }
    try {
      ServiceMessageXml response = ServiceMessageMapper.buildStockInformationResponse(
          dmsService.stockInformation(ServiceMessageMapper.parseStockInformationRequest(xml)), xml.version);
      return response;
    } catch (ServiceException ex) {
      return new ErrorXml(xml.version, ex.getMessage());
    }
  }


  public ServiceMessageXml orderGet(OrderGetRequestXml xml) {
    ExtendedConnector dmsService = connector.getService(ExtendedConnector.class);
    if (dmsService == null) {
      throw new ServiceException("DMS service is not available");
    }
    try {
      OrderDetailRequest orderReq = new OrderDetailRequest();
      // Version 1.0 sends DmsObneFen brand codes. Later versions send user24 codes, with the
      // DmsObneFen code tried as a fallback.
      if ("1.0".equals(xml.version)) {
        orderReq.brand = Brand.getByDmsObneFen(xml.brand);
      } else {
        orderReq.brand = Brand.getByUser24(xml.brand);
        if (orderReq.brand == null) {
          orderReq.brand = Brand.getByDmsObneFen(xml.brand);
        }
      }
      orderReq.dmsOrderId = xml.orderId;
      ServiceMessageXml response = ServiceMessageMapper.buildOrderGetResponse(dmsService.getOrder(orderReq), xml.version);
      return response;
    } catch (ServiceException ex) {
      return new ErrorXml(xml.version, ex.getMessage());
    }
  }


  public ServiceMessageXml orderList(OrderListRequestXml xml) {
    ExtendedConnector dmsService = connector.getService(ExtendedConnector.class);
    if (dmsService == null) {
      throw new ServiceException("DMS service is not available");
    }
    try {
      OrderListResponse dmsResponse = dmsService.listOrders(ServiceMessageMapper.parseOrderListRequest(xml));
      for (OrderSummary summary : dmsResponse.orders) {
        // Every returned order is stored with the brand mapped from the request's user24 code,
        // which is null when the code is unknown. This lets a later append find it.
        orderBrands.store(summary.orderId, Brand.getByUser24(xml.brand));
      }
      ServiceMessageXml response = ServiceMessageMapper.buildOrderListResponse(dmsResponse, xml.version);
      return response;
    } catch (ServiceException ex) {
      return new ErrorXml(xml.version, ex.getMessage());
    }
  }


  public ServiceMessageXml orderCreate(OrderCreateRequestXml xml) {
    ExtendedConnector dmsService = connector.getService(ExtendedConnector.class);
    if (dmsService == null) {
      throw new ServiceException("DMS service is not available");
    }
    try {
      OrderResult dmsResponse = dmsService.createOrder(ServiceMessageMapper.parseOrderCreateRequest(xml));

      // This uses the same brand resolution as orderGet: "1.0" uses DmsObneFen codes, and later
      // versions try the user24 code first and fall back to DmsObneFen.
      if ("1.0".equals(xml.version)) {
        orderBrands.store(dmsResponse.orderId, Brand.getByDmsObneFen(xml.brand));
      } else {
        Brand brand = Brand.getByUser24(xml.brand);
        if (brand == null) {
          brand = Brand.getByDmsObneFen(xml.brand);
        }
        orderBrands.store(dmsResponse.orderId, brand);
      }

      ServiceMessageXml response = ServiceMessageMapper.buildOrderCreateResponse(dmsResponse, xml.version);

      return response;
    } catch (ServiceException ex) {
      return new ErrorXml(xml.version, ex.getMessage());
    }
  }


  public ServiceMessageXml orderAppend(OrderAppendRequestXml xml) {
    ExtendedConnector dmsService = connector.getService(ExtendedConnector.class);
    if (dmsService == null) {
      throw new ServiceException("DMS service is not available");
    }
    try {
      // This literal order id switches to submitOrder with the configured initial country code
      // instead of appending to an existing order, and the brand cache is not consulted.
      if ("pl24connect_DUMMY_ORDER_ID".equals(xml.orderId)) {
        log.info("Got 'pl24connect_DUMMY_ORDER_ID' for order-append. Assuming LC 3.0: mapping to order-submit");
        // map to order-submit
        OrderEditRequest orderReq = ServiceMessageMapper.parseOrderAppendRequestWithCountry(xml, connector.getValue(Setting.dmsInitialCountryCode));
        ServiceMessageXml response = ServiceMessageMapper.buildOrderAppendResponseWithItems(dmsService.submitOrder(orderReq), orderReq, xml.version);
        return response;
      }

      OrderRequest orderReq = ServiceMessageMapper.parseOrderAppendRequest(xml, xml.version);
      // The cache lookup covers orders seen through orderList or orderCreate by this processor; an
      // order never seen there stays without a brand.
      if (orderReq.brand == null) {
        orderReq.brand = orderBrands.getBrand(orderReq.orderId);
      }
      ServiceMessageXml response = ServiceMessageMapper.buildOrderAppendResponse(dmsService.appendOrder(orderReq), orderReq, xml.version);
      return response;
    } catch (ServiceException ex) {
      return new ErrorXml(xml.version, ex.getMessage());
    }
  }


  /**
   * Reads the setting "dms.<user24 code>.0.type", e.g. "dms.xy.0.type". An unset type gives an
   * empty list. "pass20" and "pass22" give three fixed commands and "dmsbb" gives four. Any other
   * type asks the DmsConnector service for configuration index 0, or gives an empty list when that
   * service is absent.
   */
  private List<String> commandsForBrand(Brand brand) {
    List<String> commands = new ArrayList<>();

    Setting<String> typeKey = new Setting<>("dms." + brand.user24Code() + ".0.type", String.class);
    String dmsType = connector.getValue(typeKey);

    if (dmsType == null) {
      log.warn("Brand {} is not configured", brand.user24Code());
      return commands;
    }
    log.debug("DMS for {} is {}", brand, dmsType);

    switch(dmsType) {
      case "pass20":
      case "pass22":
        commands.add("stock-information");
        commands.add("order-create");
        commands.add("order-append");
        break;
      case "dmsbb":
        commands.add("stock-information");
        commands.add("order-list");
        commands.add("order-get");
        commands.add("order-append");
        break;
      default:
        DmsConnector dmsService = connector.getService(DmsConnector.class);
        if (dmsService != null) {
          commands.addAll(dmsService.commandsAvailable(DmsConfigFactory.createDmsConfig(brand, 0, connector.getContext())).commands);
        }
    }
    return commands;
  }
}
