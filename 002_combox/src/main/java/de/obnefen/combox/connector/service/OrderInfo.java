package de.obnefen.combox.connector.service;

import java.util.Objects;

import de.obnefen.combox.connector.api.OrderType;
import de.obnefen.combox.support.Brand;

/**
 * An order or offer the messenger clients are notified of.
 */
public class OrderInfo {

	public String orderId;

	/** Order date in epoch milliseconds as text; null means now. */
	public String orderDate;

	public Brand brand;

	public String description;

	public OrderType orderType;

	public String customerName;

	public String dealerNumber;

	/** Orders are the same order when their ids are equal. */
	@Override
	public int hashCode() {
		return Objects.hashCode(orderId);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return Objects.equals(orderId, ((OrderInfo) obj).orderId);
	}

	@Override
	public String toString() {
		return "OrderInfo [orderId=" + orderId + ", orderDate=" + orderDate + ", brand=" + brand + ", orderType=" + orderType + "]";
	}
}
