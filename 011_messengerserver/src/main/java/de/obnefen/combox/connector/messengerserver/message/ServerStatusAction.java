/*
 * Server-status element shaped like ResponseAction, with a code attribute and a message child
 * element.
 */
package de.obnefen.combox.connector.messengerserver.message;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "server-status")
public class ServerStatusAction extends AbstractAction {
    
    /**
     * A null code leaves the attribute out of the output.
     */
    @XmlAttribute
    public String code;
    
    @XmlElement
    public String message;
}
