/*
 * Root element of every response. Unlike a request, the Body wrapper can hold several items of any
 * BodyItem subtype, which collectPartInfo tells apart by type.
 */
package de.obnefen.combox.connector.dmsbmw.message;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Inhalt der Antwortnachrichten des Connectors
 * 
 */
@XmlRootElement(name = "PaSSResponse")
public class PaSSResponse {

	@XmlElement(name = "Header", required = true)
	public ResponseHeaderType	header;
	@XmlElementWrapper(name = "Body", required = true)
	@XmlElementRef
	public List<BodyItem>		body	= new ArrayList<>();

}
