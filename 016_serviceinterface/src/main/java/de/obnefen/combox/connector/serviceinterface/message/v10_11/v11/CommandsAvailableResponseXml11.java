/*
 * Holds the commands-available-response of the newer format. Each command is a plain string in a
 * repeated command element with no wrapper, not a nested name and version pair.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11.v11;

import de.obnefen.combox.connector.serviceinterface.message.v10_11.ServiceMessageXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "commands-available-response")
public class CommandsAvailableResponseXml11 extends ServiceMessageXml {
  @XmlElement(name = "command")
	public List<String> commands = new ArrayList<>();
}
