/*
 * Holds the GetStockInformation REQUEST element. Its PARAM children carry the query. Unlike the
 * GetOrder, ListOrder and UpdateOrder requests, its DTD attribute has a default, so it is always
 * written unless cleared.
 */
package de.obnefen.combox.connector.dmsvw.message.request.getstockinfo;

import de.obnefen.combox.connector.dmsvw.message.ParamType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestType", propOrder = {
    "param"
})
public class RequestType {

    @XmlElement(name = "PARAM")
    public List<ParamType> param = new ArrayList<>();

    @XmlAttribute(name = "NAME")
    public String name = "GetStockInformation";

    // The GetOrder, ListOrder and UpdateOrder requests leave this attribute null and omitted. Here
    // it defaults to "ShopData".
    @XmlAttribute(name = "DTD")
    public String dtd = "ShopData";

    @XmlAttribute(name = "VERSION")
    public String version = "1.4.0.0";

    @XmlAttribute(name = "ID")
    public String id = "COMbox";

	@Override
	public String toString() {
		// The param list prints through List.toString, so each ParamType shows through its own
		// toString. Null fields are skipped together with their label.
		return "RequestType ["
				+ (param != null ? "param=" + param + ", " : "")
				+ (name != null ? "name=" + name + ", " : "")
				+ (dtd != null ? "dtd=" + dtd + ", " : "")
				+ (version != null ? "version=" + version + ", " : "")
				+ (id != null ? "id=" + id : "") + "]";
	}

}
