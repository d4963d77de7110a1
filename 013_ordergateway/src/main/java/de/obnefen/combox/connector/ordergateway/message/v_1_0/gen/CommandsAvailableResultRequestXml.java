/*
 * JAXB binding for the commands-available-result root element, which carries a dealer id, a
 * country, repeated command strings and an optional message. Field access means JAXB fills the
 * fields directly. Callers add commands through the live list returned by getCommands.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The type and the root element share one name, and propOrder fixes the output order of the four
 * elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "commands-available-result", propOrder = {
    "dealerId",
    "country",
    "commands",
    "message"
})
@XmlRootElement(name = "commands-available-result")
public class CommandsAvailableResultRequestXml extends RequestXml {

    @XmlElement(name = "dealer-id", required = true)
    protected String dealerId;

    @XmlElement(name = "country", required = true)
    protected String country;

    // Each repeated command element is one string entry, with no wrapper element.
    @XmlElement(name = "command")
    protected List<String> commands;

    @XmlElement(name = "message")
    protected Message message;

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String value) {
        this.dealerId = value;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String value) {
        this.country = value;
    }

    // Created lazily and never null; the returned list is the live field, and no setter exists.
    public List<String> getCommands() {
        if (commands == null) {
            commands = new ArrayList<String>();
        }
        return commands;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message value) {
        this.message = value;
    }
}
