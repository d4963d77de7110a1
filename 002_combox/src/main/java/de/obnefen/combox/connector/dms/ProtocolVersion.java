package de.obnefen.combox.connector.dms;

/**
 * Protokollversionen für PASS-Verbindungen.
 */
public enum ProtocolVersion {
	/**
	 * OrderInfo.protocol holds one of these or null, and it is compared by identity.
	 */
	PASS_20,

	PASS_22
}
