/*
 * Holds the settings for one connection: endpoint URL, protocol enum, dealer number, three custom
 * headers, printout type, test mode, market and user data, plus credential fields that the
 * business logic fills in. equals and hashCode look at the same nine fields on top of BaseRecord's
 * result: url, protocol, dealerNumber, the three headers, printoutType, isTestMode and
 * referenceUnit. Every other field, credentials included, has no effect on equality.
 */
package de.obnefen.combox.connector.dms;

import de.obnefen.combox.connector.message.BaseRecord;

/**
 * Einstellungen für eine PASS-Schnittstelle.
 */
public class OrderInfo extends BaseRecord {

	public String url;
	public ProtocolVersion protocol;
	public String dealerNumber;
	public String customHeader1;
	public String customHeader2;
	public String customHeader3;
	/**
	 * May hold null, for example when it is taken from PrintoutType.fromCode with an unmatched
	 * code such as "5". hashCode then adds 0, and equals treats two nulls as equal.
	 */
	public PrintoutType printoutType;
	public boolean isTestMode;
	public String referenceUnit;
	public String market;
	public String language;
	public String userId;
	public String vgCode;
	public boolean onlineDiscountEnabled;

	/** Read from dms.X.i.* by the business logic (005). */
	public String user;
	/**
	 * Left out of equals and hashCode, so two instances that differ only in password, user or
	 * certificate compare equal.
	 */
	public String password;
	public String certificate;
	public boolean secure;
	public boolean enabled;
	public String protocolVersion;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((customHeader1 == null) ? 0 : customHeader1.hashCode());
		result = prime * result + ((dealerNumber == null) ? 0 : dealerNumber.hashCode());
		result = prime * result + ((customHeader3 == null) ? 0 : customHeader3.hashCode());
		result = prime * result + ((customHeader2 == null) ? 0 : customHeader2.hashCode());
		result = prime * result + (isTestMode ? 1231 : 1237);
		result = prime * result + ((printoutType == null) ? 0 : printoutType.hashCode());
		result = prime * result + ((protocol == null) ? 0 : protocol.hashCode());
		result = prime * result + ((referenceUnit == null) ? 0 : referenceUnit.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		OrderInfo other = (OrderInfo) obj;
		if (customHeader1 == null) {
			if (other.customHeader1 != null)
				return false;
		}
		else if (!customHeader1.equals(other.customHeader1))
			return false;
		if (dealerNumber == null) {
			if (other.dealerNumber != null)
				return false;
		}
		else if (!dealerNumber.equals(other.dealerNumber))
			return false;
		if (customHeader3 == null) {
			if (other.customHeader3 != null)
				return false;
		}
		else if (!customHeader3.equals(other.customHeader3))
			return false;
		if (customHeader2 == null) {
			if (other.customHeader2 != null)
				return false;
		}
		else if (!customHeader2.equals(other.customHeader2))
			return false;
		if (isTestMode != other.isTestMode)
			return false;
		// Both enum fields are compared by identity, which is correct because each constant exists
		// only once; two nulls also match here.
		if (printoutType != other.printoutType)
			return false;
		if (protocol != other.protocol)
			return false;
		if (referenceUnit == null) {
			if (other.referenceUnit != null)
				return false;
		}
		else if (!referenceUnit.equals(other.referenceUnit))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		}
		else if (!url.equals(other.url))
			return false;
		return true;
	}

}
