/*
 * Response element with a code attribute and an optional message child element, both plain
 * strings.
 */
package de.obnefen.combox.connector.messengerserver.message;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "response")
public class ResponseAction extends AbstractAction {
    
    /**
     * The code is kept as text, so no numeric range is checked here.
     */
    @XmlAttribute
    public String code;
    
    @XmlElement
    public String message;
}
