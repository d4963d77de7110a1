package de.obnefen.combox.connector.crypto;

import de.obnefen.combox.connector.BrandRegistry;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.dms.BrandConnector;
import de.obnefen.combox.connector.dms.ExtendedConnector;
import de.obnefen.combox.connector.api.OrderListener;
import de.obnefen.combox.connector.api.OrderObserver;
import de.obnefen.combox.connector.api.StockRequestHandler;
import de.obnefen.combox.connector.api.StockResultHandler;
import de.obnefen.combox.support.MarketLoader;

import org.slf4j.Logger;

/**
 * Helper class for operation requests to connector.
 * Builds operation specific request and its configuratiuon.
 */
public class ConnectorBase {
  protected String getOrderNotSupported;
  protected String listOrdersNotSupported;
  protected String appendOrderNotSupported;
  protected String createOrderNotSupported;
  protected String submitOrderNotSupported;

  private Logger logger;
  protected ConnectorContext connector;
  private String[] brands;

  protected String errorMessage;
  protected boolean connected;


  /**
   * Fixed messages for operations the connector does not support.
   */
  public ConnectorBase() {
    this.getOrderNotSupported = "-Connector doesn't support 'getOrder'";
    this.listOrdersNotSupported = "-Connector doesn't support 'listOrders'";
    this.appendOrderNotSupported = "-Connector doesn't support 'appendOrder'";
    this.createOrderNotSupported = "-Connector doesn't support 'createOrder'";
    this.submitOrderNotSupported = "-Connector doesn't support 'submitOrder'";
  }


  /**
   * Init. connector.
   *
   * @param connector connector context
   * @param logger    logger
   */

  public void initialize(ConnectorContext connector, Logger logger, boolean connected) {
    this.connector = connector;
    this.logger = logger;
    this.connected = connected;
    // Markets setting; used as the market list for every request built below.
    this.brands = connector.getSetting(Setting.markets);
  }

  /**
   * Prepare get order request.
   *
   * @return service descriptor
   */
  protected ServiceRegistration newGetOrderRequest() {
    // Each builder pairs one service interface with the setting that names its brands; get and
    // list share stockQueryBrands.
    return buildRequest(StockResultHandler.class, brands, Setting.stockQueryBrands);
  }

  /**
   * Prepare list order request.
   *
   * @return service descriptor
   */
  protected ServiceRegistration newListOrdersRequest() {
    return buildRequest(StockRequestHandler.class, brands, Setting.stockQueryBrands);
  }

  /**
   * Prepare append order request.
   *
   * @return service descriptor
   */
  protected ServiceRegistration newAppendOrderRequest() {
    return buildRequest(OrderObserver.class, brands, Setting.orderSubmissionBrands);
  }

  /**
   * Prepare create order request.
   *
   * @return service descriptor
   */
  protected ServiceRegistration newCreateOrderRequest() {
    return buildRequest(OrderListener.class, brands, Setting.offerRequestBrands);
  }

  /**
   * Prepare submit order request.
   *
   * @return service descriptor
   */
  protected ServiceRegistration newSubmitOrderRequest() {
    // Submit and BrandConnector requests share orderGatewayBrands.
    return buildRequest(ExtendedConnector.class, brands, Setting.orderGatewayBrands);
  }

  /**
   * Prepare BrandConnector request.
   *
   * @return service descriptor
   */
  protected ServiceRegistration newOrderRequest() {
    return buildRequest(BrandConnector.class, brands, Setting.orderGatewayBrands);
  }

  /**
   * Update status.
   *
   * @param status new status
   */
  protected void updateStatus(String status) {
    String oldStatus = this.errorMessage;
    this.errorMessage = status;
    if (oldStatus == null && status != null || oldStatus != null && !oldStatus.equals(status)) {
      this.logger.info("Status has changed: '{}' --> '{}'", oldStatus, status);
      this.connector.restart();
    }
  }

  /**
   * Build request configuration.
   *
   * @param markets target markets
   * @param brands  target brands
   * @return request descriptor
   */
  private ServiceRegistration buildRequest(Class<?> service, String[] markets, Setting<String[]> brands) {
    ServiceRegistration request = new ServiceRegistration();
    request.serviceInterface = service;
    request.service = this;
    MarketLoader.addMarkets(this.brands, request);
    request.brands.addAll(BrandRegistry.getBrandsForKey(this.connector, brands));
    return request;
  }
}
