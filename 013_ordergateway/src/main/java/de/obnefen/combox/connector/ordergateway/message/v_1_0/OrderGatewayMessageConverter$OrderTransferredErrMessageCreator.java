/*
 * Builds an order-transferred reply for a transfer that failed. Dealer, country, order id and DMS
 * order id are copied from the order identifier, the status is fixed to ERROR, and the text
 * becomes an ERROR-level message.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0;

import de.obnefen.combox.connector.message.OrderIdentifier;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderGatewayMessageXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderTransferredRequestXml;

public class OrderGatewayMessageConverter$OrderTransferredErrMessageCreator extends OrderGatewayMessageConverter$ErrMessageCreator {
    private OrderIdentifier rq;

    public OrderGatewayMessageConverter$OrderTransferredErrMessageCreator(OrderIdentifier rq) {
        this.rq = rq;
    }

    @Override
    public OrderGatewayMessageXml createErrMessageObject(String msg) {
        OrderTransferredRequestXml orderTransferred = new OrderTransferredRequestXml();
        orderTransferred.setDealerId(rq.dealerId);
        orderTransferred.setCountry(rq.countryISO3);
        orderTransferred.setOrderId(rq.orderId);
        orderTransferred.setDmsOrderId(rq.dmsOrderId);
        // Same status string that createOrderTransferred uses when the order is not accepted; no
        // item list is added on this path.
        orderTransferred.setStatus("ERROR");
        orderTransferred.setMessage(buildErrorMessage(msg));
        return OrderGatewayMessageConverter.wrapRequest(orderTransferred, rq.appId, rq.authToken, rq.requestId);
    }
}
