/*
 * Root messenger envelope wrapping a single action together with version and request-id
 * attributes. Field access means the public fields themselves are bound.
 */
package de.obnefen.combox.connector.messengerserver.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "messenger")
@XmlAccessorType(XmlAccessType.FIELD)
public class MessengerMessage {

    @XmlAttribute
    public String version;
    
    @XmlAttribute(name = "request-id")
    public String requestId;
    
    /**
     * The child element's name selects the concrete AbstractAction subclass by its XmlRootElement
     * name; for example, alive-check yields AliveCheckAction.
     */
    @XmlElementRef
    public AbstractAction action;
}
