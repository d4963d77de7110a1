/*
 * Maps the DMS <error> reply. Its required message text becomes the text of the ConnectorException
 * thrown by DmsObnefenProtocol10.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_1_0;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/** Error message from the DMS. */
@XmlRootElement(name = "error")
public class ErrorResponseXml extends DMSMessageXml {

  @XmlElement(required = true) public String message;
}
