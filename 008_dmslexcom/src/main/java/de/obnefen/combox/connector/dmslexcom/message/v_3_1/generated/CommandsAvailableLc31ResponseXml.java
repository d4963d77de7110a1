package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response that lists commands by name and carries the name of the answering system.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "command"
})
@XmlRootElement(name = "commands-available-response")
public class CommandsAvailableLc31ResponseXml
    extends DmsMessageLc31Xml
{

    // This field has no @XmlElement. With FIELD access, each entry is written as a repeated
    // element named after the field, command.
    protected List<String> command;
    // This is a required attribute. The setter still accepts null, and nothing in this class
    // checks it.
    @XmlAttribute(name = "dms-name", required = true)
    protected String dmsName;

    /**
     * Gets the value of the command property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the command property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCommand().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getCommand() {
        // The list is created lazily, so an untouched response marshals with no command elements
        // and never returns null.
        if (command == null) {
            command = new ArrayList<String>();
        }
        return this.command;
    }

    /**
     * Gets the value of the dmsName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDmsName() {
        return dmsName;
    }

    /**
     * Sets the value of the dmsName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDmsName(String value) {
        this.dmsName = value;
    }

}
