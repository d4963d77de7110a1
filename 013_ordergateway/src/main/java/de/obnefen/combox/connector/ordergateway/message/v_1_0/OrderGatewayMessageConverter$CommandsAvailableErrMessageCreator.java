/*
 * Builds a commands-available reply that carries only an error. Dealer and country come from the
 * original request, the text becomes an ERROR-level message through the inherited helper, and
 * wrapRequest adds the request's app id, auth token and request id.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0;

import de.obnefen.combox.connector.message.BaseRequest;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.CommandsAvailableResultRequestXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderGatewayMessageXml;

public class OrderGatewayMessageConverter$CommandsAvailableErrMessageCreator extends OrderGatewayMessageConverter$ErrMessageCreator {
    private BaseRequest rq;

    public OrderGatewayMessageConverter$CommandsAvailableErrMessageCreator(BaseRequest rq) {
        this.rq = rq;
    }

    @Override
    public OrderGatewayMessageXml createErrMessageObject(String msg) {
        CommandsAvailableResultRequestXml commandsAvailableXml = new CommandsAvailableResultRequestXml();
        // No command list is filled here, so the reply holds the error message where
        // convertCommandsAvailable would put the DMS commands.
        commandsAvailableXml.setDealerId(rq.dealerId);
        commandsAvailableXml.setCountry(rq.countryISO3);
        commandsAvailableXml.setMessage(buildErrorMessage(msg));
        return OrderGatewayMessageConverter.wrapRequest(commandsAvailableXml, rq.appId, rq.authToken, rq.requestId);
    }
}
