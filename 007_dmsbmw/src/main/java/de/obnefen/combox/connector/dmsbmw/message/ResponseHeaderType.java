/*
 * Header of each response, carrying the server's status as a DMSExceptionMdl.
 */
package de.obnefen.combox.connector.dmsbmw.message;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Header vom Server.
 * 
 */
@XmlType
public class ResponseHeaderType {

	@XmlType
	public static class DMSExceptionMdl {

		/**
		 * Levels rise with severity. buildItemResult passes the message on only for info and
		 * warning.
		 */
		public class Level {
			public static final int ok = 0;
			public static final int info = 1;
			public static final int warning = 2;
			public static final int error = 3;
		}

		/**
		 * code and level are XML attributes; the message is a child element.
		 */
		@XmlAttribute(name = "code", required = true)
		public String	code;
		@XmlAttribute(name = "level", required = true)
		public int		level;
		@XmlElement(name = "Message")
		public String	message;
	}

	@XmlElement(name = "DMSExceptionMdl", required = true)
	public DMSExceptionMdl	dmsExceptionMdl;
}
