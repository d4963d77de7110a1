/*
 * JAXB binding for the DATA element of a list order reply, collecting its repeated ORDER elements
 * in document order.
 */
package de.obnefen.combox.connector.dmsvw.message.response.listorder;

import de.obnefen.combox.connector.dmsvw.message.OrderType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataType", propOrder = { "order" })
public class DataType {
	
	// Starts as an empty list, so a reply without ORDER elements yields an empty list rather than
	// null.
	@XmlElement(name = "ORDER")
	public List<OrderType> order = new ArrayList<OrderType>();
}
