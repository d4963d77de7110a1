package de.obnefen.combox.common;

import javax.xml.bind.annotation.XmlValue;

/**
 * The feedback attribute of a POI order's agent, kept as its text.
 */
public class Feedback {

	@XmlValue
	public String value;
}
