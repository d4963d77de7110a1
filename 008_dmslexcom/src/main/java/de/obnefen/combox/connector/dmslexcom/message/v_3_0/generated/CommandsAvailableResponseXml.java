/*
 * JAXB root element commands-available-response: repeated command strings, a required dms-name
 * attribute and the inherited version. DmsObnefenProtocol30 caches the command list per DMS url
 * and returns the name and version to its caller.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "command"
})
@XmlRootElement(name = "commands-available-response")
public class CommandsAvailableResponseXml
    extends DmsMessageXml
{

    protected List<String> command;
    @XmlAttribute(name = "dms-name", required = true)
    protected String dmsName;

    // Created on first access and returned live. Once cached, an empty list makes
    // checkCommandAvailable reject every command for that url.
    public List<String> getCommand() {
        if (command == null) {
            command = new ArrayList<String>();
        }
        return this.command;
    }

    public String getDmsName() {
        return dmsName;
    }

    public void setDmsName(String value) {
        this.dmsName = value;
    }

}
