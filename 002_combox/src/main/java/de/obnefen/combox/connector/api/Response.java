/*
 * Outcome of one transaction: tracking, request and app ids, command, dealer, country, brand,
 * timestamps, status, error text and article lines. The constructor sets every field except the
 * lines, which are appended afterwards through addItem. Fields are protected and exposed only
 * through getters, so outside code cannot replace them.
 */
package de.obnefen.combox.connector.api;

import de.obnefen.combox.support.Brand;

import java.util.ArrayList;
import java.util.List;

public class Response
{
  protected String trackingId;
  protected String command;
  protected String dealerAccountLogin;
  protected String country;
  protected Brand brand;
  protected List<ResponseItem> items = new ArrayList<>();
  /**
   * Timestamps are boxed Long values and may be null.
   */
  protected Long createdAt;
  protected Long updatedAt;
  protected String transactionStatus;
  protected String errorMessage;
  protected String requestId;
  protected String appId;

  /**
   * The parameter order (trackingId, requestId, appId, command, ...) differs from the field order;
   * with this many String parameters, swapped arguments compile without error.
   */
  public Response(String trackingId, String requestId, String appId, String command, String dealerAccountLogin,
      String country,
      Brand brand,
      Long createdAt, Long updatedAt,
      String transactionStatus, String errorMessage)
  {
    this.trackingId = trackingId;
    this.requestId = requestId;
    this.appId = appId;
    this.command = command;
    this.dealerAccountLogin = dealerAccountLogin;
    this.country = country;
    this.brand = brand;
    this.createdAt = createdAt;
    this.updatedAt = updatedAt;
    this.transactionStatus = transactionStatus;
    this.errorMessage = errorMessage;
  }

  public String getTrackingId()
  {
    return trackingId;
  }

  public String getRequestId()
  {
    return requestId;
  }

  public String getAppId()
  {
    return appId;
  }

  public String getCommand()
  {
    return command;
  }

  public String getDealerAccountLogin()
  {
    return dealerAccountLogin;
  }

  public Brand getBrand()
  {
    return brand;
  }

  public String getCountry()
  {
    return country;
  }

  public Long getCreatedAt()
  {
    return createdAt;
  }

  public Long getUpdatedAt()
  {
    return updatedAt;
  }

  public String getTransactionStatus()
  {
    return transactionStatus;
  }

  public String getErrorMessage()
  {
    return errorMessage;
  }

  /**
   * Wraps the id and units in a ResponseItem and appends it; repeated article ids are kept as
   * separate entries.
   */
  public void addItem(String articleId, Integer units)
  {
    items.add(new ResponseItem(articleId, units));
  }

  /**
   * Replaces a null list with an empty one before returning, and returns the live list, so changes
   * made by the caller change this response.
   */
  public List<ResponseItem> getItems()
  {
    if (items == null)
    {
      items = new ArrayList<>();
    }
    return items;
  }
}
