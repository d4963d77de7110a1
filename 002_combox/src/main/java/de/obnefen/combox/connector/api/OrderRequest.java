/*
 * Full order with status, type, dealer and customer data, dates, three addresses, brand, market
 * and article lines. OrderProcessor.downloadOrder returns one, and ConnectorService.submitRequest
 * takes one.
 */
package de.obnefen.combox.connector.api;

import de.obnefen.combox.connector.types.StatusType;
import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.Market;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderRequest
{
  public String orderId;
  public StatusType orderStatus;
  public OrderType orderType;
  public String dmsOrderId;
  public String dealerAccountLogin;
  public String dealerNumber;
  public String customerNumber;
  public String customerName;
  public String customerContractNumber;
  public String comment;
  public String orderNote;
  public String dispatchType;
  public String currency;
  public Date deliveryDate;
  public Date orderDate;
  public Address invoiceAddress;
  public Address deliveryAddress;
  public Address contactAddress;
  public Brand brand;
  public Market market;
  public String discountAmount;
  /**
   * Starts as an empty list, so lines can be added directly; discountAmount above is held as text.
   */
  public List<ArticleItem> items = new ArrayList<>();
  public String externalReference;
  public String poiOrder;
  public String vin;
  public String licensePlate;

}
