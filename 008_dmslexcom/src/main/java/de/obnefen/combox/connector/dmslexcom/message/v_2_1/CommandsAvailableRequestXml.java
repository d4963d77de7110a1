/*
 * Adds no fields; it only gives the inherited message the commands-available root name.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "commands-available")
public class CommandsAvailableRequestXml extends DMSMessageXml {
}
