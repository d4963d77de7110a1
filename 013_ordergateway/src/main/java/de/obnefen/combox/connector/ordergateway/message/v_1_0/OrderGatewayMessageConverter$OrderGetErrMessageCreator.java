package de.obnefen.combox.connector.ordergateway.message.v_1_0;

import de.obnefen.combox.connector.model.order.OrderGetRequest;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderGatewayMessageXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderGetResultRequestXml;

/**
 * Carries only the ERROR message and the routing fields: no order element, dealer id or country.
 * This matches the message-only reply in convertOrderGet.
 */
public class OrderGatewayMessageConverter$OrderGetErrMessageCreator extends OrderGatewayMessageConverter$ErrMessageCreator {
    private OrderGetRequest rq;

    public OrderGatewayMessageConverter$OrderGetErrMessageCreator(OrderGetRequest rq) {
        this.rq = rq;
    }

    @Override
    public OrderGatewayMessageXml createErrMessageObject(String msg) {
        OrderGetResultRequestXml orderXml = new OrderGetResultRequestXml();
        orderXml.setMessage(buildErrorMessage(msg));
        return OrderGatewayMessageConverter.wrapRequest(orderXml, rq.appId, rq.authToken, rq.requestId);
    }
}
