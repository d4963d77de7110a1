/*
 * Normalizes the free-text fields of incoming v12 request messages in place, passing each value
 * through TextUtils.normalize and writing the result back to the same field. Each overload covers
 * one request type. The submit and append overloads also walk nested addresses, payments and order
 * items through the private helpers. Nested objects that may be absent, such as order type,
 * mileage, addresses and descriptions, are checked for null first, while plain string fields go to
 * normalize whatever their value. Nothing is returned: the effect is visible only on the request
 * object that was passed in.
 */
package de.obnefen.combox.connector.serviceinterface.mapping2;

import de.obnefen.combox.support.TextUtils;
import de.obnefen.combox.connector.serviceinterface.message.v12.AddressXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderAppendRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderCreateRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderItemArticleDataXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderItemLabourDataXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderItemXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderListRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderSubmitRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.PaymentsXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.PaymentsXml.Payment;
import de.obnefen.combox.connector.serviceinterface.message.v12.StockInformationRequestXml;

import java.util.List;

/**
 * passt eigehende Nachrichten an.
 */
class RequestSanitizer {

	/**
	 * Only the order type and its customer contract are adjusted; a request without an order type
	 * is left unchanged.
	 */
	static void sanitize(StockInformationRequestXml aStockInformationRequest) {

		if (aStockInformationRequest.orderType != null) {
			aStockInformationRequest.orderType.value = TextUtils.normalize(aStockInformationRequest.orderType.value);
			aStockInformationRequest.orderType.customerContract = TextUtils.normalize(aStockInformationRequest.orderType.customerContract);
		}
	}

	/**
	 * All search criteria are normalized directly, so the request itself must be non-null, but any
	 * of its string fields may be null as far as this method is concerned.
	 */
	static void sanitize(OrderListRequestXml aOrderListRequest) {

		aOrderListRequest.customerNumber = TextUtils.normalize(aOrderListRequest.customerNumber);
		aOrderListRequest.customerName = TextUtils.normalize(aOrderListRequest.customerName);
		aOrderListRequest.orderId = TextUtils.normalize(aOrderListRequest.orderId);
		aOrderListRequest.vin = TextUtils.normalize(aOrderListRequest.vin);
		aOrderListRequest.licensePlate = TextUtils.normalize(aOrderListRequest.licensePlate);
		aOrderListRequest.creationDate = TextUtils.normalize(aOrderListRequest.creationDate);
		aOrderListRequest.vehicleRegistration = TextUtils.normalize(aOrderListRequest.vehicleRegistration);
	}

	/**
	 * Touches only vehicle identification and order type; this is the one public overload, the
	 * others are package-private.
	 */
	public static void sanitize(OrderCreateRequestXml aOrderCreateRequest) {

		aOrderCreateRequest.vin = TextUtils.normalize(aOrderCreateRequest.vin);
		aOrderCreateRequest.licensePlate = TextUtils.normalize(aOrderCreateRequest.licensePlate);

		if (aOrderCreateRequest.orderType != null) {
			aOrderCreateRequest.orderType.value = TextUtils.normalize(aOrderCreateRequest.orderType.value);
			aOrderCreateRequest.orderType.customerContract = TextUtils.normalize(aOrderCreateRequest.orderType.customerContract);
		}
	}

	/**
	 * Normalizes the header fields first, then hands addresses, payments and items to the helpers,
	 * each of which returns early when given a null container.
	 */
	static void sanitize(OrderSubmitRequestXml aOrderSubmitRequest) {

		aOrderSubmitRequest.customerRef = TextUtils.normalize(aOrderSubmitRequest.customerRef);
		aOrderSubmitRequest.voucherId = TextUtils.normalize(aOrderSubmitRequest.voucherId);
		aOrderSubmitRequest.vin = TextUtils.normalize(aOrderSubmitRequest.vin);
		aOrderSubmitRequest.licensePlate = TextUtils.normalize(aOrderSubmitRequest.licensePlate);

		// Mileage is optional, so its unit is normalized only when a mileage element is present.
		if (aOrderSubmitRequest.mileage != null) {
			aOrderSubmitRequest.mileage.unit = TextUtils.normalize(aOrderSubmitRequest.mileage.unit);
		}

		aOrderSubmitRequest.orderSourceSystem = TextUtils.normalize(aOrderSubmitRequest.orderSourceSystem);
		aOrderSubmitRequest.orderSourceSystemOrderId = TextUtils.normalize(aOrderSubmitRequest.orderSourceSystemOrderId);

		if (aOrderSubmitRequest.orderType != null) {
			aOrderSubmitRequest.orderType.value = TextUtils.normalize(aOrderSubmitRequest.orderType.value);
			aOrderSubmitRequest.orderType.customerContract = TextUtils.normalize(aOrderSubmitRequest.orderType.customerContract);
		}

		aOrderSubmitRequest.shippingType = TextUtils.normalize(aOrderSubmitRequest.shippingType);
		aOrderSubmitRequest.desiredShippingOn = TextUtils.normalize(aOrderSubmitRequest.desiredShippingOn);

		aOrderSubmitRequest.currency = TextUtils.normalize(aOrderSubmitRequest.currency);
		aOrderSubmitRequest.editor = TextUtils.normalize(aOrderSubmitRequest.editor);
		aOrderSubmitRequest.executer = TextUtils.normalize(aOrderSubmitRequest.executer);
		aOrderSubmitRequest.customerComment = TextUtils.normalize(aOrderSubmitRequest.customerComment);

		sanitizeAddress(aOrderSubmitRequest.billingAddress);
		sanitizeAddress(aOrderSubmitRequest.deliveryAddress);

		sanitizePayments(aOrderSubmitRequest.payments);
		sanitizeItems(aOrderSubmitRequest.items);
	}

	/**
	 * Follows the submit overload but covers DMS order category and customer number instead of
	 * VIN, license plate and source-system order id, which stay as received.
	 */
	static void sanitize(OrderAppendRequestXml aOrderAppendRequest) {

		aOrderAppendRequest.dmsOrderCategory = TextUtils.normalize(aOrderAppendRequest.dmsOrderCategory);
		aOrderAppendRequest.customerNumber = TextUtils.normalize(aOrderAppendRequest.customerNumber);
		aOrderAppendRequest.customerRef = TextUtils.normalize(aOrderAppendRequest.customerRef);
		aOrderAppendRequest.voucherId = TextUtils.normalize(aOrderAppendRequest.voucherId);

		if (aOrderAppendRequest.mileage != null) {
			aOrderAppendRequest.mileage.unit = TextUtils.normalize(aOrderAppendRequest.mileage.unit);
		}

		aOrderAppendRequest.orderSourceSystem = TextUtils.normalize(aOrderAppendRequest.orderSourceSystem);

		if (aOrderAppendRequest.orderType != null) {
			aOrderAppendRequest.orderType.value = TextUtils.normalize(aOrderAppendRequest.orderType.value);
			aOrderAppendRequest.orderType.customerContract = TextUtils.normalize(aOrderAppendRequest.orderType.customerContract);
		}

		aOrderAppendRequest.shippingType = TextUtils.normalize(aOrderAppendRequest.shippingType);
		aOrderAppendRequest.desiredShippingOn = TextUtils.normalize(aOrderAppendRequest.desiredShippingOn);

		aOrderAppendRequest.currency = TextUtils.normalize(aOrderAppendRequest.currency);
		aOrderAppendRequest.editor = TextUtils.normalize(aOrderAppendRequest.editor);
		aOrderAppendRequest.executer = TextUtils.normalize(aOrderAppendRequest.executer);
		aOrderAppendRequest.customerComment = TextUtils.normalize(aOrderAppendRequest.customerComment);

		sanitizeAddress(aOrderAppendRequest.billingAddress);
		sanitizeAddress(aOrderAppendRequest.deliveryAddress);

		sanitizePayments(aOrderAppendRequest.payments);
		sanitizeItems(aOrderAppendRequest.items);
	}

	private static void sanitizePayments(PaymentsXml aPayments) {

		// A null wrapper and an empty list both return early; when the wrapper is present, its
		// payments list is expected to be non-null, since isEmpty is called on it.
		if (aPayments == null || aPayments.payments.isEmpty()) {
			return;
		}

		// Per payment, only the scheme and, when a provider is present, its value and transaction
		// id are normalized; payments without a payment method are skipped.
		for (Payment aPayment : aPayments.payments) {
			if (aPayment.paymentMethod != null) {
				aPayment.paymentMethod.scheme = TextUtils.normalize(aPayment.paymentMethod.scheme);
				if (aPayment.paymentMethod.provider != null) {
					aPayment.paymentMethod.provider.value = TextUtils.normalize(aPayment.paymentMethod.provider.value);
					aPayment.paymentMethod.provider.transactionId = TextUtils.normalize(aPayment.paymentMethod.provider.transactionId);
				}
			}
		}
	}

	private static void sanitizeItems(List<OrderItemXml> aItems) {

		// A null or empty item list leaves nothing to do.
		if (aItems == null || aItems.isEmpty()) {
			return;
		}

		for (OrderItemXml aItem : aItems) {

			// The item id is normalized for every item, before and independent of its type.
			aItem.itemId = TextUtils.normalize(aItem.itemId);

			// The item type selects which data block is normalized: ARTICLE items must carry
			// articleData and LABOUR items labourData, since both are dereferenced without a null
			// check.
			switch (aItem.itemType) {
			case ARTICLE:

				OrderItemArticleDataXml aArticleData = aItem.articleData;
				aArticleData.articleId = TextUtils.normalize(aArticleData.articleId);
				aArticleData.manufacturer = TextUtils.normalize(aArticleData.manufacturer);
				if (aArticleData.description != null) {
					aArticleData.description.text = TextUtils.normalize(aArticleData.description.text);
					aArticleData.description.lang = TextUtils.normalize(aArticleData.description.lang);
				}
				aArticleData.category = TextUtils.normalize(aArticleData.category);
				aArticleData.discountGroup = TextUtils.normalize(aArticleData.discountGroup);
				aArticleData.vin = TextUtils.normalize(aArticleData.vin);
				aArticleData.customerComment = TextUtils.normalize(aArticleData.customerComment);
				break;
			case LABOUR:

				OrderItemLabourDataXml aLabourData = aItem.labourData;
				aLabourData.operationId = TextUtils.normalize(aLabourData.operationId);
				aLabourData.operationType = TextUtils.normalize(aLabourData.operationType);
				aLabourData.mechanic = TextUtils.normalize(aLabourData.mechanic);
				aLabourData.damageCode = TextUtils.normalize(aLabourData.damageCode);
				if (aLabourData.description != null) {
					aLabourData.description.text = TextUtils.normalize(aLabourData.description.text);
					aLabourData.description.lang = TextUtils.normalize(aLabourData.description.lang);
				}
				aLabourData.category = TextUtils.normalize(aLabourData.category);
				aLabourData.discountGroup = TextUtils.normalize(aLabourData.discountGroup);
				aLabourData.vin = TextUtils.normalize(aLabourData.vin);
				aLabourData.customerComment = TextUtils.normalize(aLabourData.customerComment);
				break;
			// Items of any other type keep their data as received; only their item id has been
			// normalized.
			default:
				break;
			}
		}
	}

	/**
	 * A missing billing or delivery address is skipped; otherwise every personal, company, postal
	 * and contact field is normalized.
	 */
	private static void sanitizeAddress(AddressXml aAddress) {

		if (aAddress == null) {
			return;
		}

		aAddress.gender = TextUtils.normalize(aAddress.gender);
		aAddress.title = TextUtils.normalize(aAddress.title);
		aAddress.firstName = TextUtils.normalize(aAddress.firstName);
		aAddress.lastName = TextUtils.normalize(aAddress.lastName);
		aAddress.company = TextUtils.normalize(aAddress.company);
		aAddress.department = TextUtils.normalize(aAddress.department);
		aAddress.position = TextUtils.normalize(aAddress.position);
		aAddress.address1 = TextUtils.normalize(aAddress.address1);
		aAddress.address2 = TextUtils.normalize(aAddress.address2);
		aAddress.poBox = TextUtils.normalize(aAddress.poBox);
		aAddress.postalCode = TextUtils.normalize(aAddress.postalCode);
		aAddress.city = TextUtils.normalize(aAddress.city);
		aAddress.province = TextUtils.normalize(aAddress.province);
		aAddress.country = TextUtils.normalize(aAddress.country);
		aAddress.email = TextUtils.normalize(aAddress.email);
		aAddress.phone = TextUtils.normalize(aAddress.phone);
		aAddress.fax = TextUtils.normalize(aAddress.fax);
	}
}
