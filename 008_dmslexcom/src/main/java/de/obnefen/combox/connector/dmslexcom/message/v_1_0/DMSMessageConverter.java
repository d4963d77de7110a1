package de.obnefen.combox.connector.dmslexcom.message.v_1_0;

import de.obnefen.combox.util.DateHelper;
import de.obnefen.combox.connector.common.type.ItemType;
import de.obnefen.combox.connector.common.type.MessageLevel;
import de.obnefen.combox.connector.api.model.CustomerAddress;
import de.obnefen.combox.connector.api.model.OrderAppendItemResult;
import de.obnefen.combox.connector.api.model.OrderAppendRequest;
import de.obnefen.combox.connector.api.model.OrderAppendResult;
import de.obnefen.combox.connector.api.model.OrderCreateRequest;
import de.obnefen.combox.connector.api.model.OrderCreateResult;
import de.obnefen.combox.connector.api.model.OrderGetResult;
import de.obnefen.combox.connector.api.model.OrderItem;
import de.obnefen.combox.connector.api.model.OrderListRequest;
import de.obnefen.combox.connector.api.model.OrderListResult;
import de.obnefen.combox.connector.api.model.OrderSummary;
import de.obnefen.combox.connector.api.model.StockInformationRequest;
import de.obnefen.combox.connector.api.model.StockInformationResult;
import de.obnefen.combox.connector.api.model.StockItemResult;
import de.obnefen.combox.connector.api.model.StockLocation;
import de.obnefen.combox.connector.api.model.StockRequestItem;
import de.obnefen.combox.connector.api.model.StockStore;

import java.util.ArrayList;
import java.util.List;

/** Helper class for general operations on DMS messages. */
public abstract class DMSMessageConverter {

  /** String constant for protocol version. */
  static final String protocolVersion = "1.0";

  /**
   * Store types are matched exactly against this code. Any other value, including null or a
   * different case, is treated as REMOTE.
   */
  private static final String localCode = "local";

  // --- public operations - commands available

  public static CommandsAvailableRequestXml createCommandsAvailableRequest() {
    CommandsAvailableRequestXml result = new CommandsAvailableRequestXml();
    // Every outgoing message carries protocolVersion. exchange rejects any response whose version
    // attribute differs.
    result.version = protocolVersion;
    return result;
  }


  // --- public operations - stock information

  /** Convert the stock information to a DMS message. */
  public static StockInformationRequestXml convertStockInformation(final StockInformationRequest src) {
    final StockInformationRequestXml result = new StockInformationRequestXml();
    result.version = protocolVersion;
    result.dealerId = src.dealerId;
    result.customerNumber = src.customerNumber;
    result.customerContract = src.customerContract;
    // Brand is dereferenced here, so a request without a brand fails with a NullPointerException
    // before anything is sent.
    result.brand = src.brand.dmsObneFenCode();
    for (StockRequestItem sourceItem : src.stockItems) {
      StockInformationRequestXml.StockRequestItemXml targetItem = new StockInformationRequestXml.StockRequestItemXml();
      targetItem.itemId = sourceItem.itemId;
      targetItem.articleId = sourceItem.articleId;
      targetItem.stockRequested = sourceItem.stockRequested;
      result.stockItems.add(targetItem);
    }
    return result;
  }


  /** Convert the stock information from a DMS message. */
  public static StockInformationResult convertStockInformation(final StockInformationResponseXml src) {
    final StockInformationResult result = new StockInformationResult();
    // The version is copied from the response, which exchange has already checked to equal
    // protocolVersion.
    result.version = src.version;
    for (StockInformationResponseXml.StockResponseItemXml sourceItem : src.items) {
      StockItemResult targetItem = new StockItemResult();
      targetItem.itemId = sourceItem.itemId;
      // A partial description, with value but no lang or lang but no value, is dropped entirely.
      if (sourceItem.description != null && sourceItem.description.value != null && sourceItem.description.lang != null) {
        targetItem.description = sourceItem.description.value;
        targetItem.descriptionLang = sourceItem.description.lang;
      }
      if (sourceItem.price != null && sourceItem.price.value != null && sourceItem.price.currency != null) {
        targetItem.price = sourceItem.price.value;
        targetItem.priceCurrency = sourceItem.price.currency;
      }
      for (StockInformationResponseXml.StoreXml sourceStore : sourceItem.stores) {
        StockStore targetStore = new StockStore();
        targetStore.id = sourceStore.id;
        targetStore.storeType = parseStoreType(sourceStore.type);
        targetStore.stock = sourceStore.stock;
        targetStore.storage = sourceStore.storage;
        // Only a date the DMS actually sent is parsed and marked as not estimated. Without one,
        // both shippingOn fields are left untouched.
        if (sourceStore.shippingOn != null) {
          targetStore.shippingOn = DateHelper.parseDate(sourceStore.shippingOn);
          targetStore.shippingOnEstimated = false;
        }
        targetItem.stores.add(targetStore);
      }
      targetItem.error = sourceItem.error;
      result.items.add(targetItem);
    }
    return result;
  }


  /**
   * Maps the DMS store type: "local" gives LOCAL, and anything else, e.g. "central" or null, gives
   * REMOTE.
   */
  private static StockLocation parseStoreType(String type) {
    if (localCode.equals(type)) {
      return StockLocation.LOCAL;
    } else {
      return StockLocation.REMOTE;
    }
  }


  // --- public operations - orderGet

  public static OrderGetRequestXml convertOrderGet(final String orderId) {
    final OrderGetRequestXml result = new OrderGetRequestXml();
    result.version = protocolVersion;
    result.orderId = orderId;
    return result;
  }


  public static OrderGetResult convertOrderGet(final OrderGetResponseXml src) {
    final OrderGetResult result = new OrderGetResult();
    result.orderId = src.orderId;
    // The creation date string is passed to DateHelper as received, including when it is null.
    result.creationDate = DateHelper.parseDate(src.creationDate);
    result.editable = src.editable;
    result.status = src.status;
    result.brand = src.brand;
    result.customerNumber = src.customerNumber;
    result.customerContract = src.customerContract;
    result.customerReference = src.customerReference;
    result.customerName = src.customerName;
    // The address is kept twice, as a structured copy and as flat lines for billingAddress.
    // Without an address, both are left unset.
    if (src.customerAddress != null) {
      result.customerAddress = convertCustomerAddress(src.customerAddress);
      result.billingAddress = customerAddressLines(src.customerAddress);
    }
    result.vin = src.vin;
    result.licensePlate = src.licensePlate;
    result.orderType = src.orderType;
    result.comment = src.comment;
    for (OrderGetResponseXml.OrderGetItemXml sourceItem : src.items) {
      OrderItem targetItem = new OrderItem();
      targetItem.itemId = sourceItem.itemId;
      // Responses carry no item type, so every item is marked ARTICLE, the only type
      // convertOrderAppend sends.
      targetItem.itemType = ItemType.ARTICLE;
      targetItem.articleId = sourceItem.articleId;
      if (sourceItem.description != null && sourceItem.description.value != null && sourceItem.description.lang != null) {
        targetItem.description = sourceItem.description.value;
        targetItem.descriptionLang = sourceItem.description.lang;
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


  private static CustomerAddress convertCustomerAddress(BaseDataXml.CustomerAddressXml src) {
    CustomerAddress result = new CustomerAddress();
    result.address1 = src.address1;
    result.address2 = src.address2;
    result.postalCode = src.postalCode;
    result.city = src.city;
    result.province = src.province;
    result.country = src.country;
    return result;
  }


  /**
   * Builds the flat address lines in a fixed order and skips null fields. For example, address1
   * "Main St 1", city "Berlin" and the rest null give ["Main St 1", "Berlin"]. Empty strings are
   * kept, because only null is skipped.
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

  public static OrderListRequestXml convertOrderList(final OrderListRequest src) {
    final OrderListRequestXml result = new OrderListRequestXml();
    result.version = protocolVersion;
    result.dealerId = src.dealerId;
    result.customerNumber = src.customerNumber;
    // As in the other request converters, a missing brand fails here with a NullPointerException.
    result.brand = src.brand.dmsObneFenCode();
    return result;
  }


  public static OrderListResult convertOrderList(final OrderListResponseXml src) {
    final OrderListResult result = new OrderListResult();
    for (OrderListResponseXml.OrderXml sourceOrder : src.orders) {
      OrderSummary targetOrder = new OrderSummary();
      targetOrder.orderId = sourceOrder.orderId;
      targetOrder.creationDate = DateHelper.parseDate(sourceOrder.creationDate);
      targetOrder.editable = sourceOrder.editable;
      targetOrder.status = sourceOrder.status;
      targetOrder.brand = sourceOrder.brand;
      targetOrder.customerNumber = sourceOrder.customerNumber;
      targetOrder.customerContract = sourceOrder.customerContract;
      targetOrder.customerReference = sourceOrder.customerReference;
      targetOrder.customerName = sourceOrder.customerName;
      if (sourceOrder.customerAddress != null) {
        targetOrder.customerAddress = convertCustomerAddress(sourceOrder.customerAddress);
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

  public static OrderCreateRequestXml convertOrderCreate(final OrderCreateRequest src) {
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


  public static OrderCreateResult convertOrderCreate(final OrderCreateResponseXml src) {
    final OrderCreateResult result = new OrderCreateResult();
    result.orderAccepted = src.orderAccepted;
    result.orderId = src.orderId;
    // The message is taken only when both text and level are present. The level is upper-cased for
    // the enum lookup, e.g. "warning" becomes WARNING. An unknown level makes valueOf throw
    // IllegalArgumentException.
    if (src.message != null && src.message.message != null && src.message.level != null) {
      result.message = src.message.message;
      result.messageLevel = MessageLevel.valueOf(src.message.level.toUpperCase());
    }
    return result;
  }


  // --- public operations - orderAppend

  public static OrderAppendRequestXml convertOrderAppend(final OrderAppendRequest src) {
    final OrderAppendRequestXml result = new OrderAppendRequestXml();
    result.version = protocolVersion;
    result.orderId = src.orderId;
    result.customerReference = src.customerReference;
    result.comment = src.comment;
    for (OrderItem sourceItem : src.items) {
      // Items of any other type are dropped without notice. The surviving items keep their
      // original order.
      if (sourceItem.itemType != ItemType.ARTICLE) {
        // only article items are transferred
        continue;
      }
      OrderAppendRequestXml.OrderAppendRequestItemXml targetItem = new OrderAppendRequestXml.OrderAppendRequestItemXml();
      targetItem.itemId = sourceItem.itemId;
      targetItem.articleId = sourceItem.articleId;
      // The description element is written whenever there is text. The lang attribute is left out
      // when descriptionLang is null.
      if (sourceItem.description != null) {
        targetItem.description = new BaseDataXml.DescriptionXml();
        targetItem.description.value = sourceItem.description;
        targetItem.description.lang = sourceItem.descriptionLang;
      }
      targetItem.units = sourceItem.units;
      // The price element is written whenever there is a value, with whatever priceCurrency holds.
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


  public static OrderAppendResult convertOrderAppend(final OrderAppendResponseXml src) {
    final OrderAppendResult result = new OrderAppendResult();
    result.orderAccepted = src.orderAccepted;
    for (OrderAppendResponseXml.OrderAppendResponseItemXml sourceItem : src.items) {
      OrderAppendItemResult targetItem = new OrderAppendItemResult();
      targetItem.itemId = sourceItem.itemId;
      // Unlike order-create, only the level is required here, so the message text may be null
      // while the level is set.
      if (sourceItem.message != null && sourceItem.message.level != null) {
        targetItem.message = sourceItem.message.message;
        targetItem.messageLevel = MessageLevel.valueOf(sourceItem.message.level.toUpperCase());
      }
      result.items.add(targetItem);
    }
    return result;
  }
}
