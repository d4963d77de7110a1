package de.obnefen.combox.connector.ordergateway;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.OrderSummary;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.support.UtcDates;

/**
 * Filters an order list by the criteria of the order-list request, for DMSs that return all their
 * orders. Blank criteria match every order; texts are compared ignoring case; the customer name may
 * hold one '*' that stands for any text.
 */
final class OrderListFilter {

	private OrderListFilter() {
	}

	static void filter(VehicleRequest request, OrderListResponse list) {
		if (list.orders == null) {
			return;
		}
		for (Iterator<OrderSummary> it = list.orders.iterator(); it.hasNext();) {
			OrderSummary order = it.next();
			if (!matches(request.dmsOrderId, order.orderId) || !matches(request.customerNumber, order.customerNumber)
					|| !matchesName(request.customerName, order.customerName) || !matches(request.vin, order.vin)
					|| !matches(request.licensePlate, order.licensePlate)
					|| !matches(request.vehicleRegistration, order.vehicleRegistration)
					|| !matchesDate(request.creationDate, order)) {
				it.remove();
			}
		}
	}

	private static boolean matches(String criterion, String value) {
		return StringUtils.isBlank(criterion) || StringUtils.equalsIgnoreCase(criterion.trim(), StringUtils.trim(value));
	}

	private static boolean matchesName(String criterion, String name) {
		int star = criterion != null ? criterion.indexOf('*') : -1;
		if (star < 0) {
			return matches(criterion, name);
		}
		String value = StringUtils.trimToEmpty(name);
		String prefix = criterion.substring(0, star).trim();
		String suffix = criterion.substring(star + 1).trim();
		return value.length() >= prefix.length() + suffix.length() && StringUtils.startsWithIgnoreCase(value, prefix)
				&& StringUtils.endsWithIgnoreCase(value, suffix);
	}

	/** The request's date (yyyy-MM-dd, or a date and time of which the date counts) against the order date. */
	private static boolean matchesDate(String criterion, OrderSummary order) {
		if (StringUtils.isBlank(criterion)) {
			return true;
		}
		return order.orderDate != null && criterion.trim().startsWith(UtcDates.formatUtcDate(order.orderDate));
	}
}
