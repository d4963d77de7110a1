/*
 * Converts between the connector's message objects and the version 1.0 JAXB message classes, with
 * one static method per command and direction. Outbound methods build the XML request, set its
 * version to protocolVersion and copy fields across. Inbound methods copy reply fields into
 * connector types. They keep an optional description, price or message only when its required
 * parts are present, and they parse dates with UtcDates.parseUtcDate. DmsObnefenProtocol10 calls a
 * pair of these around each exchange and also compares reply versions against protocolVersion.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_1_0;

import de.obnefen.combox.support.UtcDates;
import de.obnefen.combox.connector.crypto.types.ItemCategory;
import de.obnefen.combox.connector.crypto.types.Severity;
import de.obnefen.combox.connector.message.Address;
import de.obnefen.combox.connector.message.ItemResult;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.CustomerLookup;
import de.obnefen.combox.connector.message.OrderResult;
import de.obnefen.combox.connector.message.OrderDetail;
import de.obnefen.combox.connector.message.OrderItem;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.OrderSummary;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.StockResponseItem;
import de.obnefen.combox.connector.message.StockSource;
import de.obnefen.combox.connector.message.StockItem;
import de.obnefen.combox.connector.message.StockEntry;

import java.util.ArrayList;
import java.util.List;

/** Helper class for general operations on DMS messages. */
public abstract class DMSMessageConverter {

  /** String constant for protocol version. */
  static final String protocolVersion = "1.0";

  /**
   * Store type value that parseStoreType maps to StockSource.LOCAL. Every other value maps to
   * REMOTE.
   */
  private static final String localCode = "local";

  // --- public operations - commands available

  public static CommandsAvailableRequestXml createCommandsAvailableRequest() {
    // The commands-available request has no content of its own and carries only the version
    // attribute.
    CommandsAvailableRequestXml result = new CommandsAvailableRequestXml();
    result.version = protocolVersion;
    return result;
  }


  // --- public operations - stock information

  /** Convert the stock information to a DMS message. */
  public static StockInformationRequestXml convertStockInformation(final StockRequest src) {
    // src.brand and src.stockItems are dereferenced without checks, so a null in either throws
    // NullPointerException. Items are written in the order of the source list.
    final StockInformationRequestXml result = new StockInformationRequestXml();
    result.version = protocolVersion;
    result.dealerId = src.dealerId;
    result.customerNumber = src.customerNumber;
    result.customerContract = src.customerContract;
    result.brand = src.brand.dmsObneFenCode();
    for (StockItem sourceItem : src.stockItems) {
      StockInformationRequestXml.StockRequestItemXml targetItem = new StockInformationRequestXml.StockRequestItemXml();
      targetItem.itemId = sourceItem.itemId;
      targetItem.articleId = sourceItem.articleId;
      targetItem.stockRequested = sourceItem.stockRequested;
      result.stockItems.add(targetItem);
    }
    return result;
  }


  /** Convert the stock information from a DMS message. */
  public static StockResponse convertStockInformation(final StockInformationResponseXml src) {
    // The reply's version is copied through unchecked. exchange has already rejected any version
    // other than protocolVersion before this runs.
    final StockResponse result = new StockResponse();
    result.version = src.version;
    for (StockInformationResponseXml.StockResponseItemXml sourceItem : src.items) {
      StockResponseItem targetItem = new StockResponseItem();
      targetItem.itemId = sourceItem.itemId;
      // Both parts are needed. For example, a description with text but no lang attribute leaves
      // both description and descriptionLanguage unset on the item.
      if (sourceItem.description != null && sourceItem.description.value != null && sourceItem.description.lang != null) {
        targetItem.description = sourceItem.description.value;
        targetItem.descriptionLanguage = sourceItem.description.lang;
      }
      // A price such as 12.5 sent without a currency attribute is dropped completely, so price and
      // priceCurrency are always set together or not at all.
      if (sourceItem.price != null && sourceItem.price.value != null && sourceItem.price.currency != null) {
        targetItem.price = sourceItem.price.value;
        targetItem.priceCurrency = sourceItem.price.currency;
      }
      for (StockInformationResponseXml.StoreXml sourceStore : sourceItem.stores) {
        StockEntry targetStore = new StockEntry();
        targetStore.id = sourceStore.id;
        // Every store type other than exactly "local" is reported as REMOTE.
        targetStore.location = parseStoreType(sourceStore.type);
        targetStore.stock = sourceStore.stock;
        targetStore.storage = sourceStore.storage;
        // Only a date the DMS actually sent is parsed and marked as a date without time. Without one,
        // both shippingOn fields are left untouched.
        if (sourceStore.shippingOn != null) {
          targetStore.shippingOn = UtcDates.parseUtcDate(sourceStore.shippingOn);
          targetStore.shippingOnHasTime = false;
        }
        targetItem.stores.add(targetStore);
      }
      // The per-item error is copied as sent, and it is copied even when stores and price were
      // filled.
      targetItem.error = sourceItem.error;
      result.items.add(targetItem);
    }
    return result;
  }


  /**
   * The comparison is case-sensitive and is called on the constant, so a null type gives REMOTE
   * instead of throwing. For example, "local" gives LOCAL, while "LOCAL", "remote" and null give
   * REMOTE.
   */
  private static StockSource parseStoreType(String type) {
    if (localCode.equals(type)) {
      return StockSource.LOCAL;
    } else {
      return StockSource.REMOTE;
    }
  }


  // --- public operations - orderGet

  public static OrderGetRequestXml convertOrderGet(final String orderId) {
    // The order-get request carries only the version and the order id.
    final OrderGetRequestXml result = new OrderGetRequestXml();
    result.version = protocolVersion;
    result.orderId = orderId;
    return result;
  }


  /**
   * Builds the full order detail: header fields, address and items. Unlike
   * convertStockInformation, it does not copy the reply version.
   */
  public static OrderDetail convertOrderGet(final OrderGetResponseXml src) {
    final OrderDetail result = new OrderDetail();
    result.orderId = src.orderId;
    // The creation date string is passed to UtcDates as received, including when it is null.
    result.orderDate = UtcDates.parseUtcDate(src.creationDate);
    result.editable = src.editable;
    result.status = src.status;
    result.brand = src.brand;
    result.customerNumber = src.customerNumber;
    result.customerContract = src.customerContract;
    result.customerReference = src.customerReference;
    result.customerName = src.customerName;
    // The address is stored twice, once as a structured Address and once as a list of the non-null
    // lines. Without a customer address element, both stay unset.
    if (src.customerAddress != null) {
      result.address = convertCustomerAddress(src.customerAddress);
      result.billingAddress = customerAddressLines(src.customerAddress);
    }
    result.vin = src.vin;
    result.licensePlate = src.licensePlate;
    result.orderType = src.orderType;
    result.comment = src.comment;
    // Every item is given ItemCategory.ARTICLE whatever the reply contains. This matters because
    // convertOrderAppend sends only ARTICLE items back to the DMS.
    for (OrderGetResponseXml.OrderGetItemXml sourceItem : src.items) {
      OrderItem targetItem = new OrderItem();
      targetItem.itemId = sourceItem.itemId;
      targetItem.itemType = ItemCategory.ARTICLE;
      targetItem.articleId = sourceItem.articleId;
      if (sourceItem.description != null && sourceItem.description.value != null && sourceItem.description.lang != null) {
        targetItem.description = sourceItem.description.value;
        targetItem.descriptionLanguage = sourceItem.description.lang;
      }
      targetItem.units = sourceItem.units;
      if (sourceItem.price != null && sourceItem.price.value != null && sourceItem.price.currency != null) {
        targetItem.price = sourceItem.price.value;
        targetItem.priceCurrency = sourceItem.price.currency;
      }
      targetItem.taxRate = sourceItem.taxRate;
      targetItem.category = sourceItem.category;
      targetItem.discountGroup = sourceItem.discountGroup;
      targetItem.vin = sourceItem.vin;
      targetItem.comment = sourceItem.comment;
      result.items.add(targetItem);
    }
    return result;
  }


  /**
   * A plain field-by-field copy, with null fields staying null. The caller must pass a non-null
   * address.
   */
  private static Address convertCustomerAddress(BaseDataXml.CustomerAddressXml src) {
    Address result = new Address();
    result.address1 = src.address1;
    result.address2 = src.address2;
    result.postalCode = src.postalCode;
    result.city = src.city;
    result.province = src.province;
    result.country = src.country;
    return result;
  }


  /**
   * Keeps field order and skips null fields. For example, address1 "Main St 1", address2 null,
   * postalCode "12345", city "Town", province null and country "DE" give ["Main St 1", "12345",
   * "Town", "DE"]. An address with every field null gives an empty list.
   */
  private static List<String> customerAddressLines(BaseDataXml.CustomerAddressXml src) {
    List<String> result = new ArrayList<String>();
    addIfPresent(result, src.address1);
    addIfPresent(result, src.address2);
    addIfPresent(result, src.postalCode);
    addIfPresent(result, src.city);
    addIfPresent(result, src.province);
    addIfPresent(result, src.country);
    return result;
  }


  private static void addIfPresent(List<String> target, String val) {
    if (val != null) {
      target.add(val);
    }
  }


  // --- public operations - orderList

  public static OrderListRequestXml convertOrderList(final VehicleRequest src) {
    // Sends only the dealer, the customer number and the brand code. src.brand must be non-null.
    final OrderListRequestXml result = new OrderListRequestXml();
    result.version = protocolVersion;
    result.dealerId = src.dealerId;
    result.customerNumber = src.customerNumber;
    result.brand = src.brand.dmsObneFenCode();
    return result;
  }


  /**
   * Each summary gets the same header and address handling as convertOrderGet, without items or
   * comment.
   */
  public static OrderListResponse convertOrderList(final OrderListResponseXml src) {
    final OrderListResponse result = new OrderListResponse();
    for (OrderListResponseXml.OrderXml sourceOrder : src.orders) {
      OrderSummary targetOrder = new OrderSummary();
      targetOrder.orderId = sourceOrder.orderId;
      targetOrder.orderDate = UtcDates.parseUtcDate(sourceOrder.creationDate);
      targetOrder.editable = sourceOrder.editable;
      targetOrder.status = sourceOrder.status;
      targetOrder.brand = sourceOrder.brand;
      targetOrder.customerNumber = sourceOrder.customerNumber;
      targetOrder.customerContract = sourceOrder.customerContract;
      targetOrder.customerReference = sourceOrder.customerReference;
      targetOrder.customerName = sourceOrder.customerName;
      if (sourceOrder.customerAddress != null) {
        targetOrder.address = convertCustomerAddress(sourceOrder.customerAddress);
        targetOrder.billingAddress = customerAddressLines(sourceOrder.customerAddress);
      }
      targetOrder.vin = sourceOrder.vin;
      targetOrder.licensePlate = sourceOrder.licensePlate;
      targetOrder.orderType = sourceOrder.orderType;
      result.orders.add(targetOrder);
    }
    return result;
  }


  // --- public operations - orderCreate

  public static OrderCreateRequestXml convertOrderCreate(final CustomerLookup src) {
    // src.brand must be non-null, because its DMS code is read directly.
    final OrderCreateRequestXml result = new OrderCreateRequestXml();
    result.version = protocolVersion;
    result.dealerId = src.dealerId;
    result.customerNumber = src.customerNumber;
    result.customerContract = src.customerContract;
    result.customerName = src.customerName;
    result.brand = src.brand.dmsObneFenCode();
    result.vin = src.vin;
    result.licensePlate = src.licensePlate;
    result.orderType = src.orderType;
    return result;
  }


  /**
   * orderAccepted and orderId are copied even when no message is present.
   */
  public static OrderResult convertOrderCreate(final OrderCreateResponseXml src) {
    final OrderResult result = new OrderResult();
    result.orderAccepted = src.orderAccepted;
    result.orderId = src.orderId;
    // Text and level must both be present. The level is upper-cased before the lookup, so
    // "warning" becomes "WARNING". A level with no matching Severity constant makes valueOf throw
    // IllegalArgumentException.
    if (src.message != null && src.message.message != null && src.message.level != null) {
      result.message = src.message.message;
      result.result = Severity.valueOf(src.message.level.toUpperCase());
    }
    return result;
  }


  // --- public operations - orderAppend

  public static OrderAppendRequestXml convertOrderAppend(final OrderRequest src) {
    // Items are sent in source order. Non-article items are skipped, so the request can hold fewer
    // items than src.items.
    final OrderAppendRequestXml result = new OrderAppendRequestXml();
    result.version = protocolVersion;
    result.orderId = src.orderId;
    result.customerReference = src.customerReference;
    result.comment = src.comment;
    for (OrderItem sourceItem : src.items) {
      if (sourceItem.itemType != ItemCategory.ARTICLE) {
        // only article items are transferred
        continue;
      }
      OrderAppendRequestXml.OrderAppendRequestItemXml targetItem = new OrderAppendRequestXml.OrderAppendRequestItemXml();
      targetItem.itemId = sourceItem.itemId;
      targetItem.articleId = sourceItem.articleId;
      // The description element is written whenever there is text. The lang attribute is left out
      // when descriptionLanguage is null.
      if (sourceItem.description != null) {
        targetItem.description = new BaseDataXml.DescriptionXml();
        targetItem.description.value = sourceItem.description;
        targetItem.description.lang = sourceItem.descriptionLanguage;
      }
      targetItem.units = sourceItem.units;
      // The price element is created whenever a price is set, and the currency is copied as is,
      // including null.
      if (sourceItem.price != null) {
        targetItem.price = new BaseDataXml.PriceXml();
        targetItem.price.value = sourceItem.price;
        targetItem.price.currency = sourceItem.priceCurrency;
      }
      targetItem.taxRate = sourceItem.taxRate;
      targetItem.category = sourceItem.category;
      targetItem.discountGroup = sourceItem.discountGroup;
      targetItem.vin = sourceItem.vin;
      targetItem.comment = sourceItem.comment;
      result.items.add(targetItem);
    }
    return result;
  }


  /**
   * The reply carries no order id, so appendOrder sets orderId on the result after this returns.
   */
  public static OrderResponse convertOrderAppend(final OrderAppendResponseXml src) {
    final OrderResponse result = new OrderResponse();
    result.orderAccepted = src.orderAccepted;
    for (OrderAppendResponseXml.OrderAppendResponseItemXml sourceItem : src.items) {
      ItemResult targetItem = new ItemResult();
      targetItem.itemId = sourceItem.itemId;
      // Only the level is required here. The message text is copied even when it is null, and the
      // same upper-case valueOf rule as in convertOrderCreate applies.
      if (sourceItem.message != null && sourceItem.message.level != null) {
        targetItem.message = sourceItem.message.message;
        targetItem.result = Severity.valueOf(sourceItem.message.level.toUpperCase());
      }
      result.items.add(targetItem);
    }
    return result;
  }
}
