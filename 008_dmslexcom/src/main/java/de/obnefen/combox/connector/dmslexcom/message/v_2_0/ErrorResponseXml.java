/*
 * Error reply; the protocol turns its message text into a ConnectorException.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_0;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="error")
public class ErrorResponseXml extends DMSMessageXml {
    @XmlElement(required=true)
    public String message;
}
