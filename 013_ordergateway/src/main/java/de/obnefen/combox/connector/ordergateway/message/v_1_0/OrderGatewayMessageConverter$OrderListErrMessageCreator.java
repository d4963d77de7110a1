/*
 * Builds an order-list reply that carries only an error. Dealer and country are copied from the
 * vehicle request, no orders are added, and an ERROR-level message is attached before wrapRequest
 * sets the request identifiers.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0;

import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderGatewayMessageXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderListResultRequestXml;

public class OrderGatewayMessageConverter$OrderListErrMessageCreator extends OrderGatewayMessageConverter$ErrMessageCreator {
    private VehicleRequest rq;

    public OrderGatewayMessageConverter$OrderListErrMessageCreator(VehicleRequest rq) {
        this.rq = rq;
    }

    @Override
    public OrderGatewayMessageXml createErrMessageObject(String msg) {
        OrderListResultRequestXml orderListXml = new OrderListResultRequestXml();
        orderListXml.setDealerId(rq.dealerId);
        orderListXml.setCountry(rq.countryISO3);
        orderListXml.setMessage(buildErrorMessage(msg));
        // wrapRequest writes app id, auth token and request id onto the reply and places it in a
        // version 1.0 envelope.
        return OrderGatewayMessageConverter.wrapRequest(orderListXml, rq.appId, rq.authToken, rq.requestId);
    }
}
