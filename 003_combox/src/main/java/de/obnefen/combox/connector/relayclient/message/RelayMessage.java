package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>
 * Root generic envelope for the Relay-Server <-> Client communication.
 * </p>
 * <h2>Structure 2.2</h2>
 * <p>
 * The RelayMessage envelope wraps around a single action element. Each action is wrapped in a XML tag name indicating the action.
 * </p>
 * 
 * <pre>{.xml}
 * <relay-message version="2.2" request-id="123">
 *   <[action-name] [param-attribute="value" [...]]> <!-- i.e. response, shutdown-request, etc -->
 *     <[sub-elements]> <!-- i.e. setting or item -->
 *   </[action-name]>
 * </relay-message>
 * </pre>
 * <h2>Version security</h2>
 * <p>
 * The version of the message format is indicated in a "version" attribute. When receiving a message, comparing this value with the expected version can be used to ignore messages with unexpected version
 * formats.
 * </p>
 * 
 */
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlRootElement(name = "relay-message")
public class RelayMessage {

    /**
     * Earlier format versions. getVersion() returns only 2.2, so these are never reported as the
     * current version.
     */
    public static final String  RELAY_MESSAGE_VERSION_2_0 = "2.0";

    public static final String  RELAY_MESSAGE_VERSION_2_1 = "2.1";
    public static final String  RELAY_MESSAGE_VERSION_2_2 = "2.2";

    /**
     * The currently valid version.
     */
    public static String getVersion() {
        return RELAY_MESSAGE_VERSION_2_2;
    }

    /**
     * Both attributes are marked required in the generated schema. Unmarshalling without schema
     * validation does not reject a missing one, so these fields can still be null.
     */
    @XmlAttribute(name = "version", required = true)
    public String               version;

    @XmlAttribute(name = "request-id", required = true)
    public String               requestId;

    /**
     * The concrete AbstractAction subclass is chosen by the child element name, such as "response"
     * or "shutdown-request". That subclass must be known to the JAXBContext to be bound.
     */
    @XmlElementRef()
    public AbstractAction       action;

}
