/*
 * Binds the email message: a required template attribute plus repeated to and parameter elements.
 * Each is collected into a set that starts empty, so unmarshalling and hand-built messages both
 * add to it directly.
 */
package de.obnefen.combox.connector.relayclient.message;

import de.obnefen.combox.support.LocaleAdapter;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "email")
public class EmailAction extends AbstractAction {

	/**
	 * the email template name.
	 */
	@XmlAttribute(required = true)
	public String template;

	/**
	 * The email receiver information.
	 */
	@XmlElement(name = "to")
	public Set<Receiver> receiver = new HashSet<Receiver>();

	/**
	 * the email template parameter.
	 */
	@XmlElement(name = "parameter")
	public Set<Parameter> parameters = new HashSet<Parameter>();

	/**
	 * Neither Receiver nor Parameter overrides equals or hashCode, so the sets compare entries by
	 * identity and keep two entries with identical content.
	 */
	public static class Receiver {
		@XmlAttribute(name = "email-address", required = true)
		public String emailAddress;

		/**
		 * LocaleAdapter turns the locale into its attribute text and back.
		 */
		@XmlAttribute(required = true)
		@XmlJavaTypeAdapter(LocaleAdapter.class)
		public Locale locale;
	}

	public static class Parameter {

		@XmlAttribute(required = true)
		public String name;

		@XmlValue
		public String value;
	}
}
