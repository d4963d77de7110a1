/*
 * Builds an order-get reply that carries only an ERROR-level message, wrapped with the original
 * request's app id, auth token and request id.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0;

import de.obnefen.combox.connector.message.OrderDetailRequest;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderGatewayMessageXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderGetResultRequestXml;

public class OrderGatewayMessageConverter$OrderGetErrMessageCreator extends OrderGatewayMessageConverter$ErrMessageCreator {
    private OrderDetailRequest rq;

    public OrderGatewayMessageConverter$OrderGetErrMessageCreator(OrderDetailRequest rq) {
        this.rq = rq;
    }

    @Override
    public OrderGatewayMessageXml createErrMessageObject(String msg) {
        // Unlike the other error builders, no dealer, country or order is set, which matches the
        // early-return error path in convertOrderGet that also sends only the message.
        OrderGetResultRequestXml orderXml = new OrderGetResultRequestXml();
        orderXml.setMessage(buildErrorMessage(msg));
        return OrderGatewayMessageConverter.wrapRequest(orderXml, rq.appId, rq.authToken, rq.requestId);
    }
}
