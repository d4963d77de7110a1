package de.obnefen.combox.connector.service;

/**
 * Events the order gateway is told of: open orders to watch (from the relay registration) and the
 * calls made through the local service interface (implemented by the order gateway plugin).
 */
public interface OrderEventListener {

	/** Adds an open order to the escalation watch list. */
	void onOrderAdded(OrderInfo order);

	/** Posts a service interface call to the order gateway. */
	void onServiceInterfaceEvent(ServiceInterfaceEvent event);
}
