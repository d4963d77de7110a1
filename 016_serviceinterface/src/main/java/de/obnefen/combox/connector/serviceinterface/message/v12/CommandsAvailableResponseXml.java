/*
 * Holds the root commands-available-response. Each command is a plain string in a repeated command
 * element, with no wrapper element around the list.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "commands-available-response")
public class CommandsAvailableResponseXml extends ServiceMessageXml {
	@XmlElement(name = "command")
	public List<String> commands = new ArrayList<>();
}
