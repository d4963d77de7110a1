/*
 * Converts the connector's order model into a PaSS order request and the PaSS reply back into an
 * order response. buildOrderRequest fills the order header from the request and the connection
 * context, then adds one part line per item whose part info is present and whose status is not 3.
 * If online discount is enabled, it then lowers the line prices by the discount ratio. Any
 * rounding remainder is moved onto lines with quantity 1, and a line is split to create one if
 * needed. toOrderResult reads the DMS order numbers and marks each item accepted from the same
 * part info map.
 */
package de.obnefen.combox.connector.dmsbmw;

import de.obnefen.combox.connector.dmsbmw.message.OrderMdlType;
import de.obnefen.combox.connector.dmsbmw.message.OrderNumberMdlType;
import de.obnefen.combox.connector.dmsbmw.message.PaSSRequest;
import de.obnefen.combox.connector.dmsbmw.message.PaSSResponse;
import de.obnefen.combox.connector.dmsbmw.message.ResponseHeaderType;
import de.obnefen.combox.connector.dmsbmw.message.ResponseHeaderType.DMSExceptionMdl.Level;
import de.obnefen.combox.connector.dms.OrderInfo;
import de.obnefen.combox.connector.dms.ProtocolVersion;
import de.obnefen.combox.connector.dms.PrintoutType;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderItem;
import de.obnefen.combox.connector.message.CustomerLookup;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.ItemResult;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.crypto.types.Severity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OrderMapper {

    private static final Logger logger = LoggerFactory.getLogger(OrderMapper.class);
    private static final String PROCESS_ORDER_ACTION = "processOrder";
    /**
     * Prefixed to every log message that explains why the discount was left undistributed.
     */
    private static final String DISCOUNT_WARNING_PREFIX = "Online discount cannot be distributed to position level since ";

    /**
     * Expects exactly one OrderNumberMdlType in the body. The order counts as accepted when the
     * PaSS order number is set. Replies of error level never arrive here because PassHttpClient
     * already throws for them.
     */
    public static OrderResponse toOrderResult(PaSSResponse response, Map<String, PartInfo> partInfos, OrderRequest orderConfirmation) {

        int size = response.body.size();
		if (size != 1) {
            throw new ConnectorException("Response body must have one item, but has " + size);
        }

        Object item = response.body.get(0);
        if (item instanceof OrderNumberMdlType == false) {
            throw new ConnectorException("Invalid response body type: " + response.body);
        }

        OrderNumberMdlType orderNumberMdlType = (OrderNumberMdlType) item;

        OrderResponse orderResult = new OrderResponse();
        orderResult.orderId = orderNumberMdlType.dmsOrderNumber;
        orderResult.orderAccepted = orderNumberMdlType.paSSOrderNumber != null;

        // check error level in response and handle accordingly

        ResponseHeaderType.DMSExceptionMdl dmsExceptionMdl = response.header.dmsExceptionMdl;
        // Only levels strictly between ok and error produce a message: warning maps to WARNING,
        // any other level in that range to INFO.
        if (dmsExceptionMdl.level > Level.ok && dmsExceptionMdl.level < Level.error) {
            orderResult.message = String.format("%s", dmsExceptionMdl.message);
            if(dmsExceptionMdl.level == Level.warning){
            	orderResult.result = Severity.WARNING;
            }else{
            	orderResult.result = Severity.INFO;
            }
        }

        // set accepted per item
        for (OrderItem orderItem : orderConfirmation.items) {
        	
            ItemResult resultItem = new ItemResult();
            resultItem.itemId = orderItem.itemId;
            
            PartInfo partInfo = partInfos.get(orderItem.articleId);
            
            // accepted only for known parts (status below 3) of an accepted order
            resultItem.itemAccepted = partInfo != null && partInfo.status != null && partInfo.status < 3 && orderResult.orderAccepted;
            
            orderResult.items.add(resultItem);
        }

        return orderResult;
    }


	public static PaSSRequest buildOrderRequest(CustomerLookup orderRequest, OrderRequest orderConfirmation, 
			Map<String, PartInfo> partInfos, OrderInfo connectionContext) {

        // The request header carries the processOrder action, and PassHttpClient uses that action
        // to build the URL.
        PaSSRequest request = PaSSMessages.newRequest(PROCESS_ORDER_ACTION, orderRequest.dealerId, connectionContext);

        OrderMdlType orderMdlType = new OrderMdlType();
        orderMdlType.localDealerNumber = request.header.authenticationMdl.dealer.localDealerNumber;
        // A missing or non-numeric order number is replaced by a random number below 1000000000
        // (see parseOrderNumber).
        orderMdlType.paSSOrderNumber = parseOrderNumber(orderRequest.orderNumber);
        orderMdlType.orderName = truncate(orderConfirmation.customerReference, 30);
        // Formatted as today's date, for example "05.03.2024"; the same string is used as the
        // appointed delivery day.
        orderMdlType.orderDate = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        // printOut is only filled for PASS_22; for other protocols it is left unset.
        if (ProtocolVersion.PASS_22.equals(connectionContext.protocol)) {
        	if (connectionContext.printoutType != null) {
        		orderMdlType.printOut = connectionContext.printoutType.getCode();
        	} else {
        		// in case not set, pass no-printout
        		orderMdlType.printOut = PrintoutType.NO_PRINTOUT.getCode();
        	}
        }
        orderMdlType.appointedDeliveryDay = orderMdlType.orderDate;
        orderMdlType.flagPartialDelivery = 1;
        orderMdlType.customerNumber = orderRequest.customerNumber; 
        orderMdlType.currencyISOCode = getCurrencyCode(orderConfirmation);

        for (OrderItem orderItem : orderConfirmation.items) {

            PartInfo partInfo = partInfos.get(orderItem.articleId);

            // Items without part info are skipped and logged, so the sent order can have fewer
            // lines than the confirmation.
            if (partInfo == null) {
                logger.warn("StockPartsData not found for articleId '{}' with type '{}' - don't transmit",
                        orderItem.articleId, orderItem.itemType);
                continue;
            }

            // Unknown part - don't transmit
            if (partInfo.status == 3) {

                logger.warn("Unknown part '{}' - don't transmit", orderItem.articleId);
                continue;
            }

            OrderMdlType.OrderPartMdl orderPartMdl = new OrderMdlType.OrderPartMdl();
            orderPartMdl.partNumber = orderItem.articleId;
            orderPartMdl.referenceUnit = partInfo.referenceUnit;
            if (orderPartMdl.referenceUnit == null) {
                // The context's reference unit is the fallback when the part info has none.
                orderPartMdl.referenceUnit = connectionContext.referenceUnit;
            }
            // Units become a string with three decimals and no locale, so 2 units become "2.000".
            orderPartMdl.purchaseOrderQuantity = formatPrice(new Float(orderItem.units), 3);
            // The retail price wins over the price; with neither, orderPrice stays null, which
            // later stops discount distribution.
            if (orderItem.retailPrice != null) {
                orderPartMdl.orderPrice = formatPrice(orderItem.retailPrice.floatValue(), 2);
            } else if (orderItem.price != null) {
                orderPartMdl.orderPrice = formatPrice(orderItem.price.floatValue(), 2);
            }

            orderMdlType.orderPartMdl.add(orderPartMdl);
        }

        // Runs before the empty check, so with an empty line list it only computes totals of zero
        // and logs.
        distributeDiscount(orderMdlType, orderConfirmation, connectionContext);

        if (orderMdlType.orderPartMdl.isEmpty()) {

            throw new ConnectorException("All parts are unknown or part list is empty -> order is not sent to dms");
        }

        request.body = new PaSSRequest.SingleBodyItem();
        request.body.item = orderMdlType;

        return request;
    }

    /**
     * Distribution either completes, leaves a logged remainder, or changes nothing. It stops early
     * when a line lacks a price or a valid non-zero quantity, when the total is 0, or when the
     * discount exceeds the total. Quantities must be whole numbers here: setScale(0) without a
     * rounding mode throws ArithmeticException otherwise.
     */
    private static void distributeDiscount(OrderMdlType orderMdlType, OrderRequest orderConfirmation, OrderInfo connectionContext) {
        if (!connectionContext.onlineDiscountEnabled) {
            return;
        }

        String discountAmount;

        // A discount amount string takes precedence; a numeric discount value is only used when
        // positive.
        if (orderConfirmation.discountAmount != null) {
            discountAmount = orderConfirmation.discountAmount;
        } else if (orderConfirmation.discountValue != null && orderConfirmation.discountValue > 0) {
            discountAmount = String.valueOf(orderConfirmation.discountValue);
        } else {
            return; // nothing to do
        }

        // The largest number of decimals among the line prices sets the scale of all totals: with
        // prices "12.50" and "3.5" it is 2.
        int largestScale = 0;
        for (OrderMdlType.OrderPartMdl orderPart : orderMdlType.orderPartMdl) {
            if (orderPart.orderPrice == null) {
                logger.warn(DISCOUNT_WARNING_PREFIX + "'" + orderPart.partNumber + "' has no price");
                return;
            }
            if (StringUtils.isBlank(orderPart.purchaseOrderQuantity) || !NumberUtils.isNumber(orderPart.purchaseOrderQuantity) ||
            		(new BigDecimal(orderPart.purchaseOrderQuantity)).doubleValue() == 0d) {
                logger.warn(DISCOUNT_WARNING_PREFIX + "'" + orderPart.partNumber + "' has no valid amount: '" + orderPart.purchaseOrderQuantity + "'");
                return;
            }

            BigDecimal bigDecimal = new BigDecimal(orderPart.orderPrice);
            int positionScale = bigDecimal.scale();
            logger.trace(orderPart.partNumber + ": scale = " + positionScale);
            if (largestScale < positionScale) {
                largestScale = positionScale;
            }
        }
        logger.trace("digits: " + largestScale);

        // first get total of prices (exact)
        BigDecimal priceTotal = new BigDecimal("0").setScale(largestScale);
        for (OrderMdlType.OrderPartMdl orderPart: orderMdlType.orderPartMdl) {
            BigDecimal unitPrice = new BigDecimal(orderPart.orderPrice);
            BigDecimal amount = new BigDecimal(orderPart.purchaseOrderQuantity).setScale(0);
            // Exact sum of unit price times quantity: 10.00 x 1 plus 5.00 x 2 gives 20.00.
            priceTotal = priceTotal.add(unitPrice.multiply(amount));
        }
        logger.trace("priceTotal: " + priceTotal.toString());

        if (priceTotal.doubleValue() == 0) {
            logger.error(DISCOUNT_WARNING_PREFIX + "total price is 0");
            return;
        }

        // The discount is rounded half up to the price scale, so "3" becomes 3.00.
        BigDecimal discountTotal = new BigDecimal(discountAmount).setScale(largestScale, BigDecimal.ROUND_HALF_UP);
        logger.trace("discountTotal: {} (original string: {})", discountTotal, discountAmount);

        if (priceTotal.doubleValue() < discountTotal.doubleValue()) {
            logger.error(DISCOUNT_WARNING_PREFIX + "discount cannot be > total price");
            return;
        }

        // The ratio is kept to 10 decimals: 3.00 / 20.00 gives 0.1500000000.
        BigDecimal discountPercent = discountTotal.divide(priceTotal, 10, BigDecimal.ROUND_HALF_UP);
        logger.trace("discountPercent: " + discountPercent.toString());

        // go through positions and reduce price, have total of new price
        BigDecimal newTotalPrice = applyDiscountToParts(discountPercent, largestScale, orderMdlType);

        // potentially adjust by one cent in order to make total equal
        adjustCentDifference(priceTotal, newTotalPrice, discountTotal, largestScale, orderMdlType);
    }

    /**
     * Multiplies each unit price by (1 - ratio) and rounds half up to the common scale. It
     * overwrites the line price with that string and sums new price times quantity, so the sum
     * reflects the rounded prices actually sent.
     */
    private static BigDecimal applyDiscountToParts(BigDecimal discountPercent, int largestScale, OrderMdlType orderMdlType) {
        BigDecimal newTotalPrice = new BigDecimal("0").setScale(largestScale);
        for (OrderMdlType.OrderPartMdl orderPart: orderMdlType.orderPartMdl) {
            logger.trace("partno: " + orderPart.partNumber + ", orig. price: " + orderPart.orderPrice);
            BigDecimal unitPrice = new BigDecimal(orderPart.orderPrice).setScale(largestScale);
            BigDecimal amount = new BigDecimal(orderPart.purchaseOrderQuantity).setScale(0);
            BigDecimal validPercentOfPricePerItem = new BigDecimal("1").subtract(discountPercent);
            logger.trace("validPercentOfPricePerItem: " + validPercentOfPricePerItem.toString());
            BigDecimal newPrice = unitPrice.multiply(validPercentOfPricePerItem).setScale(largestScale, BigDecimal.ROUND_HALF_UP);
            newTotalPrice = newTotalPrice.add(newPrice.multiply(amount));
            orderPart.orderPrice = newPrice.toString();
            logger.trace("partno: " + orderPart.partNumber + ", discount price: " + orderPart.orderPrice);
        }
        return newTotalPrice;
    }

    private static void adjustCentDifference(BigDecimal priceTotal, BigDecimal newTotalPrice,
            BigDecimal discountTotal, int largestScale, OrderMdlType orderMdlType) {

        // The target total is priceTotal - discountTotal, so the difference is target minus new
        // total. It is negative when prices are still too high and positive when they were cut too
        // much.
        BigDecimal diffOpen = priceTotal.subtract(newTotalPrice).subtract(discountTotal);
        logger.trace("diffOpen = priceTotal - newTotalPrice - discountTotal: "
                + diffOpen.toString() + " = " + priceTotal.toString() + " - " + newTotalPrice.toString() + " - " + discountTotal);

        if (diffOpen.doubleValue() == 0d) {
            // no action necessary
            logger.debug("No cent adjustment required");
            return;
        }

        // 1. go through list from back, add missing parts to parts with count == 1, aborting if difference is 0
        for (int i = orderMdlType.orderPartMdl.size() - 1; i > -1; i--) {
            OrderMdlType.OrderPartMdl orderPart = orderMdlType.orderPartMdl.get(i);
            BigDecimal amount = new BigDecimal(orderPart.purchaseOrderQuantity);

            if (amount.doubleValue() == 1d) {
                diffOpen = adjustPartPrice(diffOpen, orderPart, largestScale);
                if (diffOpen.doubleValue() == 0d) {
                    logger.debug("Adjustment finished successfully");
                    break;
                }
            }
        }

        // 2. go through list again from back, split each entry into two parts, adding the missing part to the split-off one, continuing if there is still something missing
        if (diffOpen.doubleValue() !=0d) {
            logger.debug("Adjustment not completely possible on positions with amount = 1");
            // The start index is fixed before the loop, so only the original lines are split, from
            // the back. Each split lowers a line's quantity by one and appends a quantity-1 copy
            // at the same price, which then takes the adjustment. For example, 9.67 x 3 with
            // remainder -0.01 becomes 9.67 x 2 plus 9.66 x 1.
            for (int i = orderMdlType.orderPartMdl.size() - 1; i > -1; i--) {
                OrderMdlType.OrderPartMdl orderPart = orderMdlType.orderPartMdl.get(i);
                String origAmountString = orderPart.purchaseOrderQuantity;
                BigDecimal origAmount = new BigDecimal(orderPart.purchaseOrderQuantity);
                orderPart.purchaseOrderQuantity = origAmount.subtract(new BigDecimal("1")).toString();
                OrderMdlType.OrderPartMdl newOrderPart = new OrderMdlType.OrderPartMdl();
                newOrderPart.partNumber = orderPart.partNumber;
                newOrderPart.orderPrice = orderPart.orderPrice;
                newOrderPart.purchaseOrderQuantity = "1";
                newOrderPart.referenceUnit = orderPart.referenceUnit;
                orderMdlType.orderPartMdl.add(newOrderPart);
                logger.debug("Splitting position " + orderPart.partNumber + ": qty = " + origAmountString + " --> " + orderPart.purchaseOrderQuantity + " + " + newOrderPart.purchaseOrderQuantity);

                diffOpen = adjustPartPrice(diffOpen, newOrderPart, largestScale);
                if (diffOpen.doubleValue() == 0d) {
                    logger.debug("Adjustment finished successfully");
                    break;
                }
            }
        }

        // Any remainder left after both passes is only logged; the order is still sent with the
        // adjusted prices.
        if (diffOpen.doubleValue() !=0d)  {
            logger.warn("Online discount couldn't be distributed completely. Remaining diff = " + diffOpen);
        }
    }

    /**
     * A negative remainder is subtracted from the line price if the price stays at or above zero.
     * Otherwise the price drops to 0 and the rest is returned to be carried on, so 0.50 with -0.80
     * gives price 0.00 and -0.30 open. A positive remainder is always added in full, and 0 is
     * returned.
     */
    private static BigDecimal adjustPartPrice(BigDecimal diffOpen, OrderMdlType.OrderPartMdl orderPart, int largestScale) {
        BigDecimal doubleOpen = new BigDecimal(diffOpen.toString()).setScale(largestScale);
        BigDecimal positionPrice = new BigDecimal(orderPart.orderPrice).setScale(largestScale);
        BigDecimal newOpen;

        // a) tiefer abrechnen und totale Diskont-Differenz dort hinzufügen
        // b) höher abrechnen und gegenüber Total-Diskont die Differenz abziehen

        if (doubleOpen.doubleValue() < 0d) {
            if (positionPrice.add(doubleOpen).doubleValue() >= 0d) {
                // Option a) single partprice has enough room to absorb the full Diff
                orderPart.orderPrice = positionPrice.add(doubleOpen).toString();
                newOpen = new BigDecimal("0").setScale(largestScale);
                logger.debug("Subtracting diff from price of " + orderPart.partNumber + " --> " + orderPart.orderPrice);
            } else {
                // b) single partprice drop to 0 as the positionprice couldn't absorb the full Diff
                newOpen = doubleOpen.add(new BigDecimal(orderPart.orderPrice));
                orderPart.orderPrice = new BigDecimal("0").setScale(largestScale).toString();
                logger.debug("Subtracting diff from price of " + orderPart.partNumber
                        + " --> " + orderPart.orderPrice + "(new diff: " + newOpen + ")");
            }
        } else {
            // a) single partprice can be increased -> full addition
            orderPart.orderPrice = positionPrice.add(doubleOpen).toString();
            newOpen = new BigDecimal("0");
            logger.debug("Adding diff to price of " + orderPart.partNumber + " --> " + orderPart.orderPrice);
        }

        logger.debug("Remaining diff: " + newOpen);
        return newOpen;
    }

    /**
     * Long.valueOf throws NumberFormatException for null as well as for non-numeric text, so both
     * fall back to the random value.
     */
    private static long parseOrderNumber(String orderNumber) {

        try {
            return Long.valueOf(orderNumber);
        } catch (NumberFormatException e) {
            // fall back to a random order number
            return new Random().nextInt(1000000000);
        }
    }

    /**
     * A null name is returned unchanged; longer strings are cut to the first newLength characters.
     */
    private static String truncate(String name, int newLength) {

        String res = name;

        if (name != null && name.length() > newLength) {
            logger.debug("truncating too long string '{}' to {} chars", name, newLength);
            res = name.substring(0, newLength);
        }

        return res;
    }

    /**
     * The first non-null item currency is used, that of the retail price (the price sent when the
     * item has one) before that of the price, falling back to "EUR".
     */
    private static String getCurrencyCode(OrderRequest orderConfirmation) {

        for (OrderItem oItem : orderConfirmation.items) {

            if (oItem.retailPriceCurrency != null) {

                return oItem.retailPriceCurrency;
            }

            if (oItem.priceCurrency != null) {

                return oItem.priceCurrency;
            }
        }

        return "EUR";
    }

    /**
     * The null locale means no localization, so the decimal separator is always "." and the value
     * is rounded to the given decimals: 12.5f with 2 gives "12.50". Values pass through float
     * first.
     */
    private static String formatPrice(float price, int decimals) {

        return String.format((Locale) null, "%." + decimals + "f", price);
    }
}
