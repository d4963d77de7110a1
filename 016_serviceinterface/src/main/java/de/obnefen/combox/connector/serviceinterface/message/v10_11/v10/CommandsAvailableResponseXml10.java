/*
 * Holds the older commands-available-response, where each command is a nested element with a name
 * and a version. @XmlElementRef takes that element's name from CommandXml's root annotation.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11.v10;

import de.obnefen.combox.connector.serviceinterface.message.v10_11.ServiceMessageXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "commands-available-response")
public class CommandsAvailableResponseXml10 extends ServiceMessageXml {
	@XmlElementRef
	public List<CommandsAvailableResponseXml10$CommandXml> commands = new ArrayList<>();
}
