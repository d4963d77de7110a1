/*
 * Turns an order retrieved from the gateway into an order-append request and sends it to the DMS
 * service. The DMS answer, together with the original identifier, then becomes the
 * order-transferred message that is returned.
 */
package de.obnefen.combox.connector.ordergateway;

import de.obnefen.combox.connector.message.OrderIdentifier;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.OrderGatewayMessageConverter;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderGatewayMessageXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderRetrieveResponseXml;

/**
 * Appends the items of the retrieved order to the DMS order named by the request's dmsOrderId
 * (order-append).
 */
class AppendOrderAction implements OrderAction {

	private final OrderGatewayPlugin plugin;

	AppendOrderAction(OrderGatewayPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public OrderGatewayMessageXml execute(OrderRetrieveResponseXml retrieveResponse, OrderIdentifier request) {
		// The target DMS order id and category come from the request identifier, not from the
		// retrieved order.
		OrderRequest orderAppend = OrderGatewayMessageConverter.createOrderAppend(retrieveResponse, request.dmsOrderId,
				request.dmsOrderCategory);
		// The DMS service is fetched from the plugin on each call rather than stored in the
		// constructor.
		OrderResponse result = plugin.getDmsService().appendOrder(orderAppend);
		// The request is passed along so that the reply refers to the order it answers.
		return OrderGatewayMessageConverter.createOrderTransferred(result.orderAccepted, result.message, result.orderId, result.items,
				request);
	}
}
