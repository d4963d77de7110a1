package de.obnefen.combox.connector.serviceinterface.mapping2;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.connector.Connector;
import de.obnefen.combox.connector.ServiceException;
import de.obnefen.combox.connector.crypto.types.ItemCategory;
import de.obnefen.combox.connector.serviceinterface.message.v12.ExtensionXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderAppendRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderCreateRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderItemXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderSubmitRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.PaymentsXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.PaymentsXml.Payment;
import de.obnefen.combox.connector.serviceinterface.message.v12.StockInformationRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.StockInformationRequestXml.StockRequestItemXml;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Validation of requests to Order Gateway to make sure they contain valid input data. Missing or invalid data results
 * in a {@link ServiceException}.
 */
class RequestValidator {

    /**
     * Validates data received from user and aborts if mandatory fields are missing or inconsistent.
     * 
     * <ul>
     * <li>customer number is present</li>
     * <li>items: itemId, articleId and stockRequested is present</li>
     * </ul>
     *
     * @throws ServiceException for each unsuccessful validation
     */
    static void validateStockInformationRequest(StockInformationRequestXml request) {
        // customer number
        validateCustomerNumber(request.customerNumber);

        // extensions
        validateExtensions(request.extensions);

        // items
        if (request.stockItems.size() > 0) {
            // request.stockItems must not be null because size() is called on it. An empty list
            // passes, and the first invalid item aborts the whole request.
            for (StockRequestItemXml item : request.stockItems) {
                if (StringUtils.isBlank(item.itemId)) {
                    throw new ServiceException("Missing itemId");
                }
                if (StringUtils.isBlank(item.articleId)) {
                    throw new ServiceException("Missing articleId");
                }
                // The null test must come before the comparison, because comparing a null Integer
                // with 1 would throw a NullPointerException. Zero and negative counts are
                // rejected, and a missing value shows up as 'null' in the message.
                if (item.stockRequested == null || item.stockRequested < 1) {
                    throw new ServiceException("stockRequested must be a positive number. Given value: '" + item.stockRequested + "'");
                }
            }
        }
    }

    /**
     * Validates data received from user and aborts if mandatory fields are missing or inconsistent.
     * 
     * <ul>
     * <li>customer number is present</li>
     * <li>customer name is present</li>
     * </ul>
     *
     * @throws ServiceException for each unsuccessful validation
     */
    static void validateOrderCreateRequest(OrderCreateRequestXml request) {

        // customer number
        validateCustomerNumber(request.customerNumber);

        // customer name
        validateCustomerName(request.customerName);
    }

    /**
     * Validates data received from user and aborts if mandatory fields are missing or inconsistent.
     * 
     * <ul>
     * <li>customer name is present</li>
     * <li>customer number is present</li>
     * <li>customer reference is present</li>
     * </ul>
     *
     * @throws ServiceException for each unsuccessful validation
     */
    static void validateOrderSubmitRequest(OrderSubmitRequestXml request) {
        // customer number
        validateCustomerNumber(request.customerNumber);

        // customer name
        validateCustomerName(request.customerName);

        // customer reference
        if (StringUtils.isBlank(request.customerRef)) {
            // Blank covers null, empty and whitespace-only values, so " " is rejected here.
            // Customer number and name only reject null.
            throw new ServiceException("Missing customerRef");
        }

        // extensions
        validateExtensions(request.extensions);

        // payments
        validatePayments(request.payments);

        // items
        validateItems(request.items);
    }

    /**
     * Validates data received from user and aborts if mandatory fields are missing or inconsistent.
     * 
     * <ul>
     * <li>orderId is present</li>
     * <li>customer number is present</li>
     * </ul>
     *
     * @throws ServiceException for each unsuccessful validation
     */
    static void validateOrderAppendRequest(OrderAppendRequestXml request) {

        // customer number
        validateCustomerNumber(request.customerNumber);

        // orderId
        validateOrderId(request.orderId);

        // extensions
        validateExtensions(request.extensions);

        // payments
        validatePayments(request.payments);

        // items
        validateItems(request.items);
    }

    /**
     * Validates extensions. All extensions must have key & value.
     * 
     * @param extensions set of extensions
     * @throws ServiceException if any extension has no key or no value
     */
    static void validateExtensions(List<ExtensionXml> extensions) {
        // extensions - all objects must have key & value
        if (extensions != null && !extensions.isEmpty()) {
            // A null or empty extension list is accepted. Otherwise the key is checked before the
            // value for each entry, and the first failure is the one reported.
            for (ExtensionXml item : extensions) {
                if (StringUtils.isBlank(item.key)) {
                    throw new ServiceException("Extension without key");
                }
                if (StringUtils.isBlank(item.value)) {
                    throw new ServiceException("Extension without value");
                }
            }
        }
    }

    /**
     * Validates paymens. All paymens must have amount, currency, transaction ID, status and payment method incl. type
     * set.
     * 
     * @param payments paymens to validate
     * @throws ServiceException if data is missing
     */
    static void validatePayments(PaymentsXml payments) {
        // paymens - all objects must have amount, currency, transaction ID, status and payment method (incl. type) set
        if (payments != null && !payments.payments.isEmpty()) {
            // When the wrapper is present, its payments list must not be null, because isEmpty()
            // is called on it. Amount is only checked for null, so zero or negative amounts pass.
            for (Payment payment : payments.payments) {
                if (payment.amount == null) {
                    throw new ServiceException("Payment without amount");
                }
                if (StringUtils.isBlank(payment.currency)) {
                    throw new ServiceException("Payment without currency");
                }
                if (StringUtils.isBlank(payment.transactionId)) {
                    throw new ServiceException("Payment without transactionId");
                }
                if (StringUtils.isBlank(payment.status)) {
                    throw new ServiceException("Payment without status");
                }
                if (payment.paymentMethod == null) {
                    throw new ServiceException("Payment without paymentMethod");
                }
                // The paymentMethod null check above must stay first, because this line reads
                // paymentMethod.type.
                if (StringUtils.isBlank(payment.paymentMethod.type)) {
                    throw new ServiceException("Payment without method type");
                }
            }
        }
    }

    /**
     * Validates order items.
     * 
     * @param items items to validate
     * @throws ServiceException if data is missing
     */
    static void validateItems(List<OrderItemXml> items) {
        // items
        if (items.size() > 0) {
            // items must not be null. An item may carry article data, labour data, both or
            // neither, and each block that is present is validated on its own.
            for (OrderItemXml item : items) {
                if (StringUtils.isBlank(item.itemId)) {
                    throw new ServiceException("Missing itemId");
                }
                if (item.itemType == null) {
                    throw new ServiceException("Missing itemType");
                }

                if (item.articleData != null) {
                    if (StringUtils.isBlank(item.articleData.articleId)) {
                        throw new ServiceException("Missing articleId");
                    }

                    // Null is checked first so the comparison never unboxes a null, and units must
                    // be at least 1.
                    if (item.articleData.units == null || item.articleData.units < 1) {
                        throw new ServiceException("Article units must be a positive number. Found: '" + item.articleData.units + "'");
                    }

                    // A discount, when given, needs both amount and percent. An additional
                    // discount below only needs an amount.
                    if (item.articleData.discount != null) {
                        if (item.articleData.discount.discountAmount == null) {
                            throw new ServiceException("Missing article discountAmount");
                        }
                        if (item.articleData.discount.discountPercent == null) {
                            throw new ServiceException("Missing article discountPercent");
                        }
                    }

                    if (item.articleData.additionalDiscount != null) {
                        if (item.articleData.additionalDiscount.discountAmount == null) {
                            throw new ServiceException("Missing article additionalDiscount discountAmount");
                        }
                    }

                    // Article extensions may be null, and validateExtensions accepts that.
                    validateExtensions(item.articleData.extensions);
                }

                if (item.labourData != null) {
                    if (StringUtils.isBlank(item.labourData.operationId)) {
                        throw new ServiceException("Missing operationId");
                    }

                    if (item.labourData.units == null || item.labourData.units < 1) {
                        throw new ServiceException("Labour units must be a positive number. Found: '" + item.labourData.units + "'");
                    }

                    if (item.labourData.discount != null) {
                        if (item.labourData.discount.discountAmount == null) {
                            throw new ServiceException("Missing labour discountAmount");
                        }
                        if (item.labourData.discount.discountPercent == null) {
                            throw new ServiceException("Missing labour discountPercent");
                        }
                    }

                    if (item.labourData.additionalDiscount != null) {
                        if (item.labourData.additionalDiscount.discountAmount == null) {
                            throw new ServiceException("Missing labour additionalDiscount discountAmount");
                        }
                    }

                    validateExtensions(item.labourData.extensions);
                }
            }
        }
    }

    /**
     * Validate that brand is present and configured.
     * 
     * @param brand  the brand in question
     * @param config access to Connector configuration
     * @throws ServiceException if brand is not configured
     */
    static void validateBrand(Brand brand, Connector config) {
        // ensure brand is present
        if (brand == null) {
            throw new ServiceException("Missing brand");
        }

        // ensure brand is configured
        String brandId = BrandConfig.getBrandId(brand.user24Code(), config);
        // The brand counts as configured only if a brand id is stored for its user24Code.
        if (brandId == null) {
            throw new ServiceException("Requested brand not configured");
        }
    }

    /**
     * Validate that dealer id and country mandatory and compared with registered data, if any.
     * 
     * @param dealerId given dealer ID or null
     * @param country  given country or null
     * @param brand    the brand
     * @param config   access to Connector configuration
     */
    static void validateDealerAndCountry(String dealerId, String country, Brand brand, Connector config) {
        // This runs first so that brand is known to be non-null before brand.user24Code() is
        // called below.
        validateBrand(brand, config);
        // ensure dealerId is present
        if (StringUtils.isBlank(dealerId)) {
            throw new ServiceException("Missing dealerId");
        }

        // ensure dealer id is configured and equals given value, if any
        String dealer = BrandConfig.getDealerId(brand.user24Code(), config);
        // Missing dealer configuration is an error even when the request supplies a dealerId.
        if (dealer == null) {
            throw new ServiceException("No dealerId configured for brand '" + brand.user24Code() + "'");
        }
        // This is an exact, case-sensitive match with no trimming, so "D1 " does not match "D1".
        if (dealerId != null && !dealer.equals(dealerId)) {
            throw new ServiceException("Invalid dealerId");
        }

        // ensure country is present
        if (StringUtils.isBlank(country)) {
            throw new ServiceException("Missing country");
        }

        // ensure country is configured and equals given value, if any
        String countryCode = BrandConfig.getCountryCode(config);
        // Without a registered country code, no request can pass this check.
        if (countryCode == null) {
            throw new ServiceException("No country from registration");
        }
        // This is an exact, case-sensitive comparison with the registration's country code.
        if (country != null && !countryCode.equals(country)) {
            throw new ServiceException("Invalid country");
        }
    }

    /**
     * Simple requirement check.
     *
     * @param      <T> type of the value to check <code>null</code>
     * @param value data value
     * @param tpe   type of data to check. Used only for error message.
     * @throws ServiceException if value is <code>null</code>.
     */
    static <T> void requireData(T value, ItemCategory tpe) {
        if (value == null) {
            throw new ServiceException("Missing " + tpe + " data");
        }
    }

    /**
     * Validates order id provided by order gateway.
     * 
     * @param orderId given order id.
     * @throws ServiceException if orderId is blank
     */
    static void validateOrderId(String orderId) {
        // Unlike customer number and name, an empty or whitespace-only orderId is rejected.
        if (StringUtils.isBlank(orderId)) {
            throw new ServiceException("Missing orderId");
        }
    }

    /**
     * Validates customer number provided by order gateway.
     * 
     * @param customerNumber provided customer number.
     * @throws ServiceException if customerNumber is null
     */
    static void validateCustomerNumber(String customerNumber) {
        // Only null is rejected, so an empty string passes.
        if (customerNumber == null) {
            throw new ServiceException("Missing customerNumber");
        }
    }

    /**
     * Validates customer name as part of submit request.
     * 
     * @param customerName provided customer name
     * @throws ServiceException if name is null
     */
    static void validateCustomerName(String customerName) {
        // Only null is rejected, so an empty string passes.
        if (customerName == null) {
            throw new ServiceException("Missing customerName");
        }
    }
}
