package de.obnefen.combox.connector.update;

import de.obnefen.combox.connector.ComponentInfo;
import de.obnefen.combox.connector.ConnectorContext;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class UpdateHelper {

	private static final String UPDATE_DIR_PREFIX = "connectorUpdate";

	/**
	 * Builds a map of all component instances using their name as key.
	 * 
	 * @param connector
	 *            Connector to get component information from.
	 * @return Map with component infos.
	 */
	static Map<String, ComponentInfo> getComponentMap(final ConnectorContext connector) {
		// On duplicate names the later component in the set's iteration order replaces the earlier
		// one.
		Map<String, ComponentInfo> components = new HashMap<String, ComponentInfo>();
		Set<ComponentInfo> all = connector.getComponents();
		for (ComponentInfo ci : all) {
			components.put(ci.name, ci);
		}
		return components;
	}

	/**
	 * Creates a unique temporary directory for the update process.
	 * 
	 * @return The created directory
	 * @throws IOException
	 *             creation of unique temporary update directory failed after 9
	 *             attempts
	 */
	static File createTempDir() throws IOException {
		// Tries up to 9 random names under java.io.tmpdir. A name that already exists, or a mkdirs
		// failure, counts as a failed attempt. The 10th pass throws.
		File baseDir = new File(System.getProperty("java.io.tmpdir"));
		File tempDir = null;
		int retries = 9;
		int attempts = 0;

		do {
			attempts++;
			if (attempts > retries) {
				throw new IOException("Creation of unique temporary update directory failed after " + retries
						+ " attempts.");
			}
			String baseName = UUID.randomUUID().toString();
			tempDir = new File(baseDir, UPDATE_DIR_PREFIX + baseName);
		} while (tempDir.exists() || !tempDir.mkdirs());
		return tempDir;
	}
}
