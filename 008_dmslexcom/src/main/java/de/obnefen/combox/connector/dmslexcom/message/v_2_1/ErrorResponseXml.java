/*
 * Error reply from the DMS; its message text becomes the ConnectorException text.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "error")
public class ErrorResponseXml
   extends DMSMessageXml {
   @XmlElement(required = true)
   public String message;
}
