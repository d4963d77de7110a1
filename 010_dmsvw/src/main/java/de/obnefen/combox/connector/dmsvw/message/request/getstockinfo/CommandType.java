/*
 * Wraps the REQUEST element of a GetStockInformation message under COMMAND, and adds a readable
 * dump for logging.
 */
package de.obnefen.combox.connector.dmsvw.message.request.getstockinfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CommandType", propOrder = {
    "request"
})
public class CommandType {

    @XmlElement(name = "REQUEST", required = true)
    public RequestType request = new RequestType();

	@Override
	public String toString() {
		// Prints request through RequestType.toString. A null request gives just "CommandType []".
		return "CommandType ["
				+ (request != null ? "request=" + request : "")
				+ "]";
	}

}
