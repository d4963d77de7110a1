package de.obnefen.combox.connector;

public final class ConnectorPaths {
	/** Holds connector.properties and the trust store; system property connector.data, else ./data. */
	public static final String PROGRAM_DATA_FOLDER = System.getProperty("connector.data", "data");

	private ConnectorPaths() {
	}
}
