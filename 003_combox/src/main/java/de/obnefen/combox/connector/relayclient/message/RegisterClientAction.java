/*
 * Binds the register-client message: login data, host, job limit, contact addresses, locale,
 * feature switches, and the services, components and per-brand DMS commands on offer. Collections
 * start as empty sets, so they can be filled directly. DmsBrand is the only nested class with
 * value equality, so it is the only one whose set collapses entries with equal content.
 */
package de.obnefen.combox.connector.relayclient.message;

import de.obnefen.combox.support.LocaleAdapter;

import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "register-client")
public class RegisterClientAction extends AbstractAction {

	@XmlElement(name = "account-login")
	public String accountLogin;

	@XmlElement(name = "user-login")
	public String userLogin;

	@XmlElement(name = "user-password")
	public String userPassword;
	
	@XmlElement(name = "system-location-local")
	public Boolean systemLocationLocal;
	
	@XmlElement
	public String hostname;

	/**
	 * Integer rather than int, so a missing max-jobs stays null instead of becoming 0.
	 */
	@XmlElement(name = "max-jobs", required = true)
	public Integer maxJobs;

	/**
	 * Each address becomes its own admin-email element; the set drops repeated addresses and does
	 * not keep their order.
	 */
	@XmlElement(name = "admin-email")
	public Set<String> adminEmails = new HashSet<>();

	@XmlElement(name = "escalation-email")
	public Set<String> escalationEmails = new HashSet<>();

	@XmlElement
	@XmlJavaTypeAdapter(LocaleAdapter.class)
	public Locale locale;

	@XmlElement(name = "messenger-last-registration-time")
	public String messengerLastRegistrationTime;

	/**
	 * Starts as true on each new instance. A sender therefore reports a first registration unless
	 * it sets this to false, and an incoming message without the element also reads as true.
	 */
	@XmlElement(name = "is-first-register-after-connector-start-up")
	public Boolean isFirstRegisterAfterConnectorStartUp = true;

	@XmlElement(name = "update-licenseserver-available")
	public Boolean updateLicenseServerAvailable;

	@XmlElement(name = "auto-update")
	public Boolean autoUpdate;

	@XmlElement(name = "dms-order-enabled")
	public Boolean dmsOrderEnabled;

	@XmlElement(name = "dms-connection-use-https")
	public Boolean dmsConnectionUseHttps;

	@XmlElement(name = "dms-connection-reuse")
	public Boolean dmsConnectionReuse;
	
	@XmlElement(name = "stock-query-availability-fake")
	public Boolean stockQueryAvailabilityFake;
	
	@XmlElement(name = "stock-query-report-price")
	public Boolean stockQueryReportPrice;
	
	@XmlElement(name = "stock-query-report-stock")
	public Boolean stockQueryReportStock;
	
	@XmlElement(name = "pass-reference-unit")
	public String passReferenceUnit;

	/**
	 * All service elements are nested in one services wrapper; XmlElementRef names each child from
	 * ServiceAttributes' root annotation.
	 */
	@XmlElementWrapper(name = "services", required = true)
	@XmlElementRef
	public Set<ServiceAttributes> services = new HashSet<>();

	@XmlElementWrapper(name = "components")
	@XmlElementRef
	public Set<ComponentAttributes> components = new HashSet<>();

	/**
	 * Unlike the sibling collections this field starts null, so no commands-available element is
	 * written until one is assigned.
	 */
	@XmlElement(name = "commands-available")
	public CommandsAvailable commandsAvailable;

	/**
	 * Without an equals override, services in the set compare by identity, so two services with
	 * the same name are both kept.
	 */
	@XmlRootElement(name = "service")
	public static class ServiceAttributes {

		@XmlAttribute(required = true)
		public String name;

		@XmlElement(name = "brand")
		public Set<String> brands = new HashSet<>();

		@XmlElement(name = "market")
		public Set<String> markets = new HashSet<>();

	}

	@XmlRootElement(name = "component")
	public static class ComponentAttributes {

		@XmlAttribute
		public String name;

		@XmlAttribute
		public String file;

		@XmlAttribute
		public String version;

		/**
		 * Integer, so an absent update-level attribute stays null rather than 0.
		 */
		@XmlAttribute(name = "update-level")
		public Integer updateLevel;

		@XmlAttribute
		public String sha256;

		@XmlElement(name = "plugin")
		public Set<String> plugins = new HashSet<>();
	}

	@XmlRootElement(name = "commands-available")
	public static class CommandsAvailable {

		@XmlElement(name = "brand")
		public Set<DmsBrand> brands = new HashSet<>();

		/**
		 * Equality uses commands, dmsName, dmsType, dmsTypeVersion and name but not dmsIndex or
		 * dmsUsesHttps. Two brands that differ only in those two attributes therefore count as one
		 * set entry, and HashSet keeps the one added first.
		 */
		public static class DmsBrand {

			@XmlAttribute(required = true)
			public String name;

			@XmlAttribute(name = "dms-name")
			public String dmsName;

			@XmlAttribute(name = "dms-type")
			public String dmsType;

			@XmlAttribute(name = "dms-type-version")
			public String dmsTypeVersion;
			
			@XmlAttribute(name = "dms-index")
			public Integer dmsIndex;

			@XmlAttribute(name = "dms-uses-https")
			public Boolean dmsUsesHttps;

			@XmlElement(name = "command")
			public Set<String> commands = new HashSet<>();

			/**
			 * The hash covers the same five mutable public fields as equals. Changing any of them
			 * after the brand is in a HashSet can leave the set unable to find it.
			 */
			@Override
			public int hashCode() {
				return Objects.hash(commands, dmsName, dmsType, dmsTypeVersion, name);
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj) {
					return true;
				}
				if (obj == null) {
					return false;
				}
				// Comparing getClass means a subclass instance never equals a DmsBrand, even with
				// the same field values.
				if (getClass() != obj.getClass()) {
					return false;
				}
				DmsBrand other = (DmsBrand) obj;
				return Objects.equals(commands, other.commands) && Objects.equals(dmsName, other.dmsName)
						&& Objects.equals(dmsType, other.dmsType) && Objects.equals(dmsTypeVersion, other.dmsTypeVersion)
						&& Objects.equals(name, other.name);
			}
		}
	}
}
