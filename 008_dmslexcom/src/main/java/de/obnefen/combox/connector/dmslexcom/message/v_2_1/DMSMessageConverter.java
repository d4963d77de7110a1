/*
 * Maps connector message beans to the XML request classes of the DMS protocol, and maps XML
 * responses back to beans, with one static pair of methods per command. Request builders copy bean
 * fields into a new XML object and stamp it with the protocol version held in the
 * DmsObnefenConfig; the commands-available request is the exception and carries a fixed version.
 * Response converters walk the XML item lists in order and copy nested description and price pairs
 * only when both halves are present. They also turn text fields such as the stock type, shipping
 * date and message level into typed values. The class holds no state, and the protocol class calls
 * these methods before and after each HTTP exchange.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import de.obnefen.combox.connector.crypto.types.ItemCategory;
import de.obnefen.combox.connector.crypto.types.Severity;
import de.obnefen.combox.connector.api.Address;
import de.obnefen.combox.connector.dms.DmsObnefenConfig;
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
import de.obnefen.combox.support.UtcDates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract converter class to convert between bean and XML class.
 */
public abstract class DMSMessageConverter {
   /**
    * Versions accepted by the protocol class after unmarshalling. A response whose version
    * attribute is not one of these three strings is rejected before any converter sees it, and a
    * missing (null) version is rejected too, since contains(null) is false here.
    */
   static final List<String> SUPPORTED_VERSIONS = Arrays.asList("1.1", "2.0", "2.1");
   /**
    * Exact, case-sensitive store type that maps to LOCAL stock.
    */
   private static final String LOCAL_TYPE = "local";

   public static CommandsAvailableRequestXml createCommandsAvailable() {
      CommandsAvailableRequestXml xml = new CommandsAvailableRequestXml();
      // Fixed version rather than context.protocolVersion: this builder takes no config, and
      // checkAvailability stores the version from the reply into the config afterwards.
      xml.version = "2.0";

      return xml;
   }

   public static List<String> convertCommandsAvailable(CommandsAvailableResponseXml xml) {
      // Returns the unmarshalled list itself, so the list the protocol class caches per URL is the
      // same object the XML response holds.
      return xml.commands;
   }

   /**
    * Builds one XML item per requested stock item, in request order, and an empty stockItems list
    * gives a request with no items. request.brand must be non-null because its code is read.
    */
   public static StockInformationRequestXml convertStockInformation(StockRequest request,
                                                                    DmsObnefenConfig context) {
      StockInformationRequestXml xml = new StockInformationRequestXml();
      xml.version = context.protocolVersion;
      xml.dealerId = request.dealerId;
      xml.customerNumber = request.customerNumber;
      xml.customerContract = request.customerContract;
      xml.brand = request.brand.dmsObneFenCode();

      for (StockItem item : request.stockItems) {
         StockInformationRequestXml.StockRequestItemXml xml1 = new StockInformationRequestXml.StockRequestItemXml();
         xml1.itemId = item.itemId;
         xml1.articleId = item.articleId;
         xml1.stockRequested = item.stockRequested;
         xml.stockItems.add(xml1);
      }
      return xml;
   }

   /**
    * Converts the reply item by item, and within each item store by store, keeping their order.
    * The per-item error text is copied as is, so an item can carry both stores and an error.
    */
   public static StockResponse convertStockInformation(StockInformationResponseXml xml) {
      StockResponse result = new StockResponse();
      result.version = xml.version;

      for (StockInformationResponseXml.StockResponseItemXml xml1 : xml.items) {
         StockResponseItem itemResult = new StockResponseItem();
         itemResult.itemId = xml1.itemId;
         // Description and language are copied together only when the element, its value and its
         // language are all present. If any of them is missing, both bean fields keep their
         // defaults. The price block below follows the same all-or-nothing rule.
         if (xml1.description != null && xml1.description.value != null && xml1.description.lang != null) {
            itemResult.description = xml1.description.value;
            itemResult.descriptionLanguage = xml1.description.lang;
         }
         if (xml1.price != null && xml1.price.value != null && xml1.price.currency != null) {
            itemResult.price = xml1.price.value;
            itemResult.priceCurrency = xml1.price.currency;
         }
         itemResult.comment = xml1.comment;

         for (StockInformationResponseXml.StoreXml xml2 : xml1.stores) {
            StockEntry store = new StockEntry();
            store.id = xml2.id;
            store.location = parseStockType(xml2.type);
            store.stock = xml2.stock;
            store.storage = xml2.storage;
            applyShippingOn(xml2.shippingOn, store);
            itemResult.stores.add(store);
         }
         itemResult.error = xml1.error;
         result.items.add(itemResult);
      }
      return result;
   }

   /**
    * Only the exact string "local" gives LOCAL. Anything else gives REMOTE, for example "remote",
    * "Local" or a missing type (null).
    */
   private static StockSource parseStockType(String type) {
      if (LOCAL_TYPE.equals(type)) {
         return StockSource.LOCAL;
      } else {
         return StockSource.REMOTE;
      }
   }

   /**
    * An absent element leaves the store's shipping fields untouched. Otherwise the flag records
    * whether UtcDates recognised a date-time, and that same flag picks the parser that fills
    * shippingOn, so readers can tell whether the time part is meaningful.
    */
   private static void applyShippingOn(String shippingOn, StockEntry store) {
      if (shippingOn == null) {
         return;
      }
      store.shippingOnHasTime = UtcDates.isDateTimeString(shippingOn);
      if (store.shippingOnHasTime) {
         store.shippingOn = UtcDates.parseUtcDateTime(shippingOn);
      } else {
         store.shippingOn = UtcDates.parseUtcDate(shippingOn);
      }
   }

   /**
    * Only the order id and the protocol version are sent; no dealer or customer data is included.
    */
   public static OrderGetRequestXml convertOrderGet(String orderId, DmsObnefenConfig context) {
      OrderGetRequestXml xml = new OrderGetRequestXml();
      xml.version = context.protocolVersion;
      xml.orderId = orderId;

      return xml;
   }

   /**
    * Copies the order header and then each line item, and creationDate is parsed as a date without
    * a time. Address lines are copied into new lists only when the address element exists, so a
    * missing address stays null rather than becoming an empty list.
    */
   public static OrderDetail convertOrderGet(OrderGetResponseXml xml) {
      OrderDetail result = new OrderDetail();

      result.orderId = xml.orderId;
      result.orderDate = UtcDates.parseUtcDate(xml.creationDate);
      result.editable = xml.editable;
      result.status = xml.status;
      result.brand = xml.brand;
      result.customerNumber = xml.customerNumber;
      result.customerContract = xml.customerContract;
      result.customerReference = xml.customerReference;
      result.customerName = xml.customerName;
      if (xml.billingAddress != null) {
         result.billingAddress = new ArrayList<String>(xml.billingAddress.addressLine);
      }
      if (xml.deliveryAddress != null) {
         result.deliveryAddress = new ArrayList<String>(xml.deliveryAddress.addressLine);
      }
      result.vin = xml.vin;
      result.licensePlate = xml.licensePlate;
      result.orderType = xml.orderType;
      result.comment = xml.comment;

      for (OrderGetResponseXml.OrderGetItemXml xml1 : xml.items) {
         OrderItem item = new OrderItem();
         item.itemId = xml1.itemId;
         // Every item returned by order-get is typed as an article, because the XML carries no
         // item type.
         item.itemType = ItemCategory.ARTICLE;
         item.articleId = xml1.articleId;
         if (xml1.description != null && xml1.description.value != null && xml1.description.lang != null) {
            item.description = xml1.description.value;
            item.descriptionLanguage = xml1.description.lang;
         }
         item.units = xml1.units;
         if (xml1.price != null && xml1.price.value != null && xml1.price.currency != null) {
            item.price = xml1.price.value;
            item.priceCurrency = xml1.price.currency;
         }
         // Retail price follows the same rule as price: either both value and currency are copied,
         // or nothing is.
         if (xml1.retailPrice != null && xml1.retailPrice.value != null && xml1.retailPrice.currency != null) {
            item.retailPrice = xml1.retailPrice.value;
            item.retailPriceCurrency = xml1.retailPrice.currency;
         }
         item.taxRate = xml1.taxRate;
         item.category = xml1.category;
         item.discountGroup = xml1.discountGroup;
         item.vin = xml1.vin;
         item.comment = xml1.comment;
         result.items.add(item);
      }

      return result;
   }

   public static OrderListRequestXml convertOrderList(VehicleRequest request, DmsObnefenConfig context) {
      OrderListRequestXml xml = new OrderListRequestXml();
      xml.version = context.protocolVersion;
      xml.dealerId = request.dealerId;
      xml.customerNumber = request.customerNumber;
      xml.brand = request.brand.dmsObneFenCode();

      return xml;
   }

   /**
    * Builds one summary per order, in reply order. Unlike order-get, no line items or comment are
    * copied, and a missing address again gives a null list.
    */
   public static OrderListResponse convertOrderList(OrderListResponseXml xml) {
      OrderListResponse result = new OrderListResponse();

      for (OrderListResponseXml.OrderXml xml1 : xml.orders) {
         OrderSummary summary = new OrderSummary();
         summary.orderId = xml1.orderId;
         summary.orderDate = UtcDates.parseUtcDate(xml1.creationDate);
         summary.editable = xml1.editable;
         summary.status = xml1.status;
         summary.brand = xml1.brand;
         summary.customerNumber = xml1.customerNumber;
         summary.customerContract = xml1.customerContract;
         summary.customerReference = xml1.customerReference;
         summary.customerName = xml1.customerName;
         if (xml1.billingAddress != null) {
            summary.billingAddress = new ArrayList<String>();
            summary.billingAddress.addAll(xml1.billingAddress.addressLine);
         }
         if (xml1.deliveryAddress != null) {
            summary.deliveryAddress = new ArrayList<String>();
            summary.deliveryAddress.addAll(xml1.deliveryAddress.addressLine);
         }
         summary.vin = xml1.vin;
         summary.licensePlate = xml1.licensePlate;
         summary.orderType = xml1.orderType;

         result.orders.add(summary);
      }

      return result;
   }

   /**
    * Sends the customer, brand and vehicle data used to open an order; request.brand must be
    * non-null.
    */
   public static OrderCreateRequestXml convertOrderCreate(CustomerLookup request, DmsObnefenConfig context) {
      OrderCreateRequestXml xml = new OrderCreateRequestXml();
      xml.version = context.protocolVersion;
      xml.dealerId = request.dealerId;
      xml.customerNumber = request.customerNumber;
      xml.customerContract = request.customerContract;
      xml.customerName = request.customerName;
      xml.brand = request.brand.dmsObneFenCode();
      xml.vin = request.vin;
      xml.licensePlate = request.licensePlate;
      xml.orderType = request.orderType;

      return xml;
   }

   /**
    * orderAccepted and orderId are always copied. The message and its severity are set only when
    * the message element, its text and its level are all present. The level is upper-cased and
    * looked up by name in Severity, and a name with no matching constant makes valueOf throw
    * IllegalArgumentException.
    */
   public static OrderResult convertOrderCreate(OrderCreateResponseXml xml) {
      OrderResult result = new OrderResult();

      result.orderAccepted = xml.orderAccepted;
      result.orderId = xml.orderId;
      if (xml.message != null && xml.message.message != null && xml.message.level != null) {
         result.message = xml.message.message;
         result.result = Severity.valueOf(xml.message.level.toUpperCase());
      }

      return result;
   }

   /**
    * Addresses are converted only when present, so an absent address leaves its element out of the
    * XML.
    */
   public static OrderAppendRequestXml convertOrderAppend(OrderRequest request, DmsObnefenConfig context) {
      OrderAppendRequestXml xml = new OrderAppendRequestXml();
      xml.version = context.protocolVersion;
      xml.orderId = request.orderId;
      xml.customerReference = request.customerReference;
      xml.comment = request.comment;
      if (request.billingAddress != null) {
         xml.billingAddress = buildAppendAddress(request.billingAddress);
      }
      if (request.deliveryAddress != null) {
         xml.deliveryAddress = buildAppendAddress(request.deliveryAddress);
      }

      for (OrderItem item : request.items) {
         // Only ARTICLE items are sent, and other item types are dropped without error. For
         // example, items typed ARTICLE, another type and ARTICLE give two XML items.
         if (item.itemType != ItemCategory.ARTICLE) {
            continue;
         }

         OrderAppendRequestXml$OrderAppendRequestItemXml xml1 = new OrderAppendRequestXml$OrderAppendRequestItemXml();
         xml1.itemId = item.itemId;
         xml1.articleId = item.articleId;
         // Unlike the response converters, a description or price is written whenever its value is
         // set, even if its language or currency is null.
         if (item.description != null) {
            xml1.description = new BaseDataXml.DescriptionXml();
            xml1.description.value = item.description;
            xml1.description.lang = item.descriptionLanguage;
         }
         xml1.units = item.units;
         if (item.price != null) {
            xml1.price = new BaseDataXml.PriceXml();
            xml1.price.value = item.price;
            xml1.price.currency = item.priceCurrency;
         }
         if (item.retailPrice != null) {
            xml1.retailPrice = new BaseDataXml.PriceXml();
            xml1.retailPrice.value = item.retailPrice;
            xml1.retailPrice.currency = item.retailPriceCurrency;
         }
         xml1.taxRate = item.taxRate;
         xml1.category = item.category;
         xml1.discountGroup = item.discountGroup;
         xml1.vin = item.vin;
         xml1.comment = item.comment;
         xml.items.add(xml1);
      }

      return xml;
   }

   /**
    * Copies each address field one to one into the append address element, with no validation or
    * trimming.
    */
   private static OrderAppendRequestXml$OrderAppendRequestAddressXml buildAppendAddress(Address address) {
      OrderAppendRequestXml$OrderAppendRequestAddressXml xml = new OrderAppendRequestXml$OrderAppendRequestAddressXml();
      xml.gender = address.gender;
      xml.title = address.title;
      xml.firstName = address.firstName;
      xml.lastName = address.lastName;
      xml.company = address.company;
      xml.department = address.department;
      xml.position = address.position;
      xml.address1 = address.address1;
      xml.address2 = address.address2;
      xml.poBox = address.poBox;
      xml.postalCode = address.postalCode;
      xml.city = address.city;
      xml.province = address.province;
      xml.country = address.country;
      xml.email = address.email;
      xml.phone = address.phone;
      xml.fax = address.fax;
      return xml;
   }

   /**
    * Builds one ItemResult per returned item. Only the message element and its level are required
    * here, so the message text can be null while result is set. The level lookup behaves as in
    * convertOrderCreate.
    */
   public static OrderResponse convertOrderAppend(OrderAppendResponseXml xml) {
      OrderResponse result = new OrderResponse();

      result.orderAccepted = xml.orderAccepted;
      for (OrderAppendResponseXml.OrderAppendResponseItemXml xml1 : xml.items) {
         ItemResult itemResult = new ItemResult();
         itemResult.itemId = xml1.itemId;
         if (xml1.message != null && xml1.message.level != null) {
            itemResult.message = xml1.message.message;
            itemResult.result = Severity.valueOf(xml1.message.level.toUpperCase());
         }
         result.items.add(itemResult);
      }

      return result;
   }
}
