/*
 * This is the MESSAGE root of a GetStockInformation call. Its default fields give a complete
 * message: only the PARAM list in the nested request needs filling.
 */
package de.obnefen.combox.connector.dmsvw.message.request.getstockinfo;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "MESSAGE")
public class GetStockInformationRequest {

    @XmlElement(name = "COMMAND", required = true)
    public CommandType command = new CommandType();

    @XmlAttribute(name = "VERSION")
    public String version = "1.4.0.0";

    @XmlAttribute(name = "DTD")
    public String dtd = "XMLMSG";

	@Override
	public String toString() {
		return "GetStockInformationRequest ["
				+ (command != null ? "command=" + command + ", " : "")
				+ (version != null ? "version=" + version + ", " : "")
				+ (dtd != null ? "dtd=" + dtd : "")
				+ "]";
	}

}
