/*
 * Builds a stock-information reply that carries only an error. Dealer and country come from the
 * stock request, no items or Nora settings are added, an ERROR-level message is attached, and
 * wrapRequest applies the request's app id, auth token and request id.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0;

import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderGatewayMessageXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.StockInformationResultRequestXml;

public class OrderGatewayMessageConverter$StockInformationErrMessageCreator extends OrderGatewayMessageConverter$ErrMessageCreator {
    private StockRequest rq;

    public OrderGatewayMessageConverter$StockInformationErrMessageCreator(StockRequest rq) {
        this.rq = rq;
    }

    @Override
    public OrderGatewayMessageXml createErrMessageObject(String msg) {
        // Created empty, so this path needs no DMS stock data at all.
        StockInformationResultRequestXml stockInformationXml = new StockInformationResultRequestXml();
        stockInformationXml.setDealerId(rq.dealerId);
        stockInformationXml.setCountry(rq.countryISO3);
        stockInformationXml.setMessage(buildErrorMessage(msg));
        return OrderGatewayMessageConverter.wrapRequest(stockInformationXml, rq.appId, rq.authToken, rq.requestId);
    }
}
