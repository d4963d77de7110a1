/*
 * Maps the commands-available request, an empty root element with no fields of its own.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_0;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "commands-available")
public class CommandsAvailableRequestXml extends DMSMessageXml {

}
