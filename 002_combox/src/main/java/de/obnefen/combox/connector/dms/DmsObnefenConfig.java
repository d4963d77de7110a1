/*
 * Holds the connection settings for one DMS server: URL, credentials, dealer, protocol details and
 * five custom header values, plus two per-request flags. Instances are filled by DmsConfigFactory.
 * copy() rebuilds one through DmsConfigFactory.createTestConfig and then adds the fields that
 * method does not set. brand, useProxy and configId are not declared here; they come from
 * BaseRecord. equals and hashCode both start from BaseRecord's result and then cover the same
 * thirteen fields, so two configs that are equal also share a hash code.
 */
package de.obnefen.combox.connector.dms;

import de.obnefen.combox.connector.message.BaseRecord;

/**
 * Hält alle für eine Obnefen Schnittstelle generischen Einstellungen.
 * <p/>
 *
 */
public class DmsObnefenConfig extends BaseRecord implements Cloneable {

	public String url;
	public String user;
	public String password;
	public String dealer;
	public String protocolVersion;
	public boolean isProtocolVersionDeduced;
	public boolean isDmsConfigTest;
	public boolean isUseHeader;
	public String customHeader1;
	public String customHeader2;
	public String customHeader3;
	public String customHeader4;
	public String customHeader5;
	/**
	 * Per-request state, not part of the configuration: kept out of copy, equals and hashCode.
	 */
	public boolean commandsChecked;
	/**
	 * Another per-request flag: copy() leaves it false in the new instance, and equals, hashCode
	 * and toString ignore it.
	 */
	public boolean sending;

	/**
	 * Leaves every field at its Java default, null for strings and false for flags, until the
	 * factory assigns values.
	 */
	DmsObnefenConfig() {

	}

	public DmsObnefenConfig copy() {
		// createTestConfig sets brand, url, useProxy, configId, user, password, isDmsConfigTest
		// and the five headers. The four assignments below add the fields it does not touch. A new
		// configuration field must be set in one of these two places, or copies will silently lose
		// it.
		DmsObnefenConfig clone = DmsConfigFactory.createTestConfig(this.brand, this.url, this.useProxy, this.configId,
				this.user, this.password, this.isDmsConfigTest, this.customHeader1, this.customHeader2,
				this.customHeader3, this.customHeader4, this.customHeader5);
		clone.dealer = dealer;
		clone.protocolVersion = protocolVersion;
		clone.isProtocolVersionDeduced = isProtocolVersionDeduced;
		clone.isUseHeader = isUseHeader;
		return clone;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starting from BaseRecord's hash folds its fields in. Each step multiplies by 31 before
		// adding, so the field order matters. A null field adds 0, and a boolean adds 1231 for
		// true or 1237 for false, the same values Boolean.hashCode uses.
		int result = super.hashCode();
		result = prime * result + ((customHeader1 == null) ? 0 : customHeader1.hashCode());
		result = prime * result + ((customHeader2 == null) ? 0 : customHeader2.hashCode());
		result = prime * result + ((customHeader3 == null) ? 0 : customHeader3.hashCode());
		result = prime * result + ((customHeader4 == null) ? 0 : customHeader4.hashCode());
		result = prime * result + ((customHeader5 == null) ? 0 : customHeader5.hashCode());
		result = prime * result + ((dealer == null) ? 0 : dealer.hashCode());
		result = prime * result + (isDmsConfigTest ? 1231 : 1237);
		result = prime * result + (isProtocolVersionDeduced ? 1231 : 1237);
		result = prime * result + (isUseHeader ? 1231 : 1237);
		result = prime * result + ((password == null) ? 0 : password.hashCode());
		result = prime * result + ((protocolVersion == null) ? 0 : protocolVersion.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// A getClass check, so a subclass instance is never equal to a DmsObnefenConfig. Equality
		// also covers the password, so configs that differ only in the password are unequal.
		if (getClass() != obj.getClass())
			return false;
		DmsObnefenConfig other = (DmsObnefenConfig) obj;
		// Each string field is compared null-safely: two nulls match, but null against an empty
		// string does not.
		if (customHeader1 == null) {
			if (other.customHeader1 != null)
				return false;
		} else if (!customHeader1.equals(other.customHeader1))
			return false;
		if (customHeader2 == null) {
			if (other.customHeader2 != null)
				return false;
		} else if (!customHeader2.equals(other.customHeader2))
			return false;
		if (customHeader3 == null) {
			if (other.customHeader3 != null)
				return false;
		} else if (!customHeader3.equals(other.customHeader3))
			return false;
		if (customHeader4 == null) {
			if (other.customHeader4 != null)
				return false;
		} else if (!customHeader4.equals(other.customHeader4))
			return false;
		if (customHeader5 == null) {
			if (other.customHeader5 != null)
				return false;
		} else if (!customHeader5.equals(other.customHeader5))
			return false;
		if (dealer == null) {
			if (other.dealer != null)
				return false;
		} else if (!dealer.equals(other.dealer))
			return false;
		if (isDmsConfigTest != other.isDmsConfigTest)
			return false;
		if (isProtocolVersionDeduced != other.isProtocolVersionDeduced)
			return false;
		if (isUseHeader != other.isUseHeader)
			return false;
		if (password == null) {
			if (other.password != null)
				return false;
		} else if (!password.equals(other.password))
			return false;
		if (protocolVersion == null) {
			if (other.protocolVersion != null)
				return false;
		} else if (!protocolVersion.equals(other.protocolVersion))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		if (user == null) {
			if (other.user != null)
				return false;
		} else if (!user.equals(other.user))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// The password appears as *** when set and as null when absent, so this output never shows
		// its value; user, url and the custom headers are printed as they are.
		return "DmsObnefenConfig (" + configId + ") [url=" + url + ", user=" + user + ", password=" + (password == null ? null : "***") + ", dealer=" //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
				+ dealer + ", protocolVersion=" + protocolVersion + ", isProtocolVersionDeduced=" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ isProtocolVersionDeduced + ", isDmsConfigTest=" + isDmsConfigTest + ", isUseHeader=" + isUseHeader //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ", custHeader1=" + customHeader1 + ", custHeader2=" + customHeader2 + ", custHeader3=" + customHeader3 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$ //$NON-NLS-5$
				+ ", custHeader4=" + customHeader4 + ", custHeader5=" + customHeader5 + ", useProxy=" + useProxy + "]" ; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	@Override
	public Object clone() {
		// Delegates to copy() instead of super.clone(), so the result is built fresh through the
		// factory and commandsChecked and sending start out false.
		return copy();
	}
}
