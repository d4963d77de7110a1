/*
 * Common JAXB base type for every action element. The XmlSeeAlso list makes the binding context
 * aware of each listed class, so it can map their elements.
 */
package de.obnefen.combox.connector.messengerserver.message;

import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * A new action subclass needs an entry here so that a JAXB context reaching this type also knows
 * its root element.
 */
@XmlSeeAlso( { 
    AliveCheckAction.class, 
    AvailableMessageFilterAction.class, 
    CloseConnectionAction.class,
    ListMessageFilterAction.class,
    MessageFilterBrand.class, 
    NotificationAction.class,
    NotificationOrderFinishedAction.class,
    RegisterClientAction.class,
    ResponseAction.class,
    ServerStatusAction.class,
    SoftwareUpdateAction.class,
} )
public abstract class AbstractAction {
}
