/*
 * Notification message element with timestamp, brand and tracking-id as attributes, and title and
 * body as child elements.
 */
package de.obnefen.combox.connector.messengerserver.message;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "message")
public class NotificationAction extends AbstractAction {

    /**
     * JAXB writes this Date using its default xsd:dateTime mapping.
     */
    @XmlAttribute
    public Date timestamp;
    
    @XmlAttribute
    public String brand;
    
    @XmlAttribute(name = "tracking-id")
    public String trackingId;
    
    @XmlElement
    public String title;
    
    @XmlElement
    public String body;    
}
