/*
 * Action that identifies a message-order-finished event only by its tracking-id attribute and
 * carries nothing else.
 */
package de.obnefen.combox.connector.messengerserver.message;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "message-order-finished")
public class NotificationOrderFinishedAction extends AbstractAction {

    /**
     * Uses the same tracking-id attribute name as NotificationAction.
     */
    @XmlAttribute(name = "tracking-id")
    public String trackingId;
}
