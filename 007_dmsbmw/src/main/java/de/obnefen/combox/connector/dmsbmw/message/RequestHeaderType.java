/*
 * Header of each request: the action name plus authentication data for dealer, user and brand, all
 * filled by newRequest.
 */
package de.obnefen.combox.connector.dmsbmw.message;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Header für Nachrichten vom Client zum Server.
 * 
 */
@XmlType
public class RequestHeaderType {

	@XmlType
	public static class AuthenticationMdl {

		@XmlType
		public static class Dealer {

			/**
			 * newRequest puts empty strings here instead of null, so these required elements are
			 * always written.
			 */
			@XmlElement(name = "LocalDealerNumber", required = true)
			public String localDealerNumber;
			@XmlElement(name = "VgCode", required = true)
			public String vgCode;
		}

		@XmlType
		public static class User {

			/**
			 * newRequest sets "en" when ctx gives no language.
			 */
			@XmlElement(name = "Language", required = true)
			public String	language;
			@XmlElement(name = "UserId", required = true)
			public String	userId;
		}


		@XmlElement(name = "Dealer", required = true)
		public Dealer	dealer;
		@XmlElement(name = "User", required = true)
		public User		user;
		/**
		 * Set to "BM" by newRequest.
		 */
		@XmlElement(name = "Brand", required = true)
		public String	brand;
	}

	@XmlElement(name = "Action", required = true)
	public String				action;
	@XmlElement(name = "AuthenticationMdl", required = true)
	public AuthenticationMdl	authenticationMdl;
}
