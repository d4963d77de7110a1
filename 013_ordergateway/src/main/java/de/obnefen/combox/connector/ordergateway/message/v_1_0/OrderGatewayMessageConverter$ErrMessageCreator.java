/*
 * Base for the error reply builders: each subclass fills its own result XML type for one kind of
 * request and attaches the text through buildErrorMessage, which always gives it ERROR severity.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0;

import de.obnefen.combox.connector.crypto.types.Severity;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.Message;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderGatewayMessageXml;

public abstract class OrderGatewayMessageConverter$ErrMessageCreator {
    /**
     * Package-private, so only classes in this package can subclass it.
     */
    OrderGatewayMessageConverter$ErrMessageCreator() {}

    public abstract OrderGatewayMessageXml createErrMessageObject(String msg);

    Message buildErrorMessage(String text) {
        Message result = new Message();
        result.setValue(text);
        result.setLevel(Severity.ERROR);
        return result;
    }
}
