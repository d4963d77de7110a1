/*
 * Binds the list-log request: a required from timestamp, an optional LogLevel filter and an
 * optional text pattern, all written as attributes of list-log.
 */
package de.obnefen.combox.connector.relayclient.message;

import de.obnefen.combox.support.LogLevel;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "list-log")
public class ListLogAction extends AbstractAction {

	@XmlAttribute(required = true)
	public Date from;

	@XmlAttribute
	public LogLevel level;

	@XmlAttribute(name = "text-pattern")
	public String textPattern;

}
