/*
 * Binds list-log-result as a list of entry elements, each with timestamp, level and component
 * attributes and the message as its text content. The list keeps entry order.
 */
package de.obnefen.combox.connector.relayclient.message;

import de.obnefen.combox.support.LogLevel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "list-log-result")
public class ListLogResultAction extends AbstractAction {

	/**
	 * XmlElementRef takes the element name from LogResultEntry's root annotation, so each list
	 * item appears as an entry element.
	 */
	@XmlElementRef
	public List<LogResultEntry> logs = new ArrayList<LogResultEntry>();

	@XmlRootElement(name = "entry")
	public static class LogResultEntry {

		@XmlAttribute
		public Date timestamp;

		@XmlAttribute
		public LogLevel level;

		@XmlAttribute
		public String component;

		@XmlValue
		public String message;
	}
}
