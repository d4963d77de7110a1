package de.obnefen.combox.connector.common;

public final class Locks {
	/** Guards the trust store file and the default SSL context. */
	public static final Object TRUST_LOCK = new Object();

	private Locks() {
	}
}
