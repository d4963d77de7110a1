/*
 * Converts the retrieved order into a new-order submit request, sends it to the DMS service, and
 * wraps the DMS answer into the order-transferred message to return.
 */
package de.obnefen.combox.connector.ordergateway;

import de.obnefen.combox.connector.message.OrderEditRequest;
import de.obnefen.combox.connector.message.OrderIdentifier;
import de.obnefen.combox.connector.message.OrderUpdateResponse;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.OrderGatewayMessageConverter;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderGatewayMessageXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderRetrieveResponseXml;

/**
 * Submits the retrieved order as a new order in the DMS (order-transfer).
 */
class SubmitOrderAction implements OrderAction {

	private final OrderGatewayPlugin plugin;

	SubmitOrderAction(OrderGatewayPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public OrderGatewayMessageXml execute(OrderRetrieveResponseXml retrieveResponse, OrderIdentifier request) {
		// Built from the retrieved order alone; unlike an append, no DMS order id from the request
		// is involved.
		OrderEditRequest orderSubmit = OrderGatewayMessageConverter.createOrderSubmit(retrieveResponse);
		// The DMS service is taken from the plugin on each call.
		OrderUpdateResponse result = plugin.getDmsService().submitOrder(orderSubmit);
		// The request identifier only serves to tie the reply to the order it answers.
		return OrderGatewayMessageConverter.createOrderTransferred(result.orderAccepted, result.message, result.orderId, result.items,
				request);
	}
}
