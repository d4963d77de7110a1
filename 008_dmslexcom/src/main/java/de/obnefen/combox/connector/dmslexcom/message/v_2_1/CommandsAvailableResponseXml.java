/*
 * Binds the commands-available reply as one command element per available command name, with no
 * wrapping element. With no commands, the list stays empty.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "commands-available-response")
public class CommandsAvailableResponseXml extends DMSMessageXml {

    @XmlElement(name = "command")
    public List<String> commands = new ArrayList<>(); 
    
}
