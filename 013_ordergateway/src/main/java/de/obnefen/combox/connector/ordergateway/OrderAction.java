package de.obnefen.combox.connector.ordergateway;

import de.obnefen.combox.connector.message.OrderIdentifier;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderGatewayMessageXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderRetrieveResponseXml;

/**
 * What is done in the DMS with an order retrieved from the Order Gateway; the result is the
 * order-transferred message to post.
 */
interface OrderAction {

	OrderGatewayMessageXml execute(OrderRetrieveResponseXml retrieveResponse, OrderIdentifier request);
}
