package de.obnefen.combox.connector.message;

import java.util.Objects;

import de.obnefen.combox.support.Brand;

/**
 * The part every DMS configuration shares: the brand, whether the proxy is used, and the id of
 * the configuration ("user24 code.index").
 */
public class BaseRecord {
	public Brand brand;
	public boolean useProxy;
	public String configId;

	@Override
	public int hashCode() {
		return Objects.hash(brand, useProxy, configId);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		BaseRecord other = (BaseRecord) obj;
		return brand == other.brand && useProxy == other.useProxy && Objects.equals(configId, other.configId);
	}
}
