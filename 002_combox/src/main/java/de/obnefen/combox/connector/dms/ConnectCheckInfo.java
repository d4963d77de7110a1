package de.obnefen.combox.connector.dms;

import de.obnefen.combox.connector.message.BaseRecord;

import java.util.Objects;

/**
 * Eine Datenklasse für die Connect-Check-Informationen.<br/>
 * <br/>
 * Bei Änderungen an der Klasse sollten die Methoden {@link #hashCode()} sowie {@link #equals(Object)} angepasst werden!
 */
public class ConnectCheckInfo extends BaseRecord {

	public String url;
	public String dealerNumber;
	public String clientCode;
	public String connectCheckItem;
	public String orderCategory;

	/** Read from dms.X.i.* by the business logic (005). */
	public String accessKey;
	public boolean enabled;

	@Override
	public int hashCode() {
		// Hashes the same five fields that equals compares, so equal objects get equal hashes. A
		// new field must go into both methods.
		return 31 * super.hashCode() + Objects.hash(connectCheckItem, dealerNumber, clientCode, orderCategory, url);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// A getClass check rather than instanceof, so an instance of a subclass never equals a
		// plain ConnectCheckInfo.
		if (getClass() != obj.getClass())
			return false;
		ConnectCheckInfo other = (ConnectCheckInfo) obj;
		return Objects.equals(connectCheckItem, other.connectCheckItem)
				&& Objects.equals(dealerNumber, other.dealerNumber) && Objects.equals(clientCode, other.clientCode)
				&& Objects.equals(orderCategory, other.orderCategory) && Objects.equals(url, other.url);
	}

}
