package de.obnefen.combox.connector.service;

import java.io.File;
import java.util.List;

import de.obnefen.combox.connector.api.FileEntry;

/**
 * The update service as the admin page uses it: the updates found, and the download of one.
 */
public interface UpdateChecker {

	/** The updates available now, in the order the download links number them; location is their source. */
	List<FileEntry> getUpdates();

	/**
	 * Downloads and decodes the update from its source into a fresh temporary folder.
	 *
	 * @throws de.obnefen.combox.connector.ConnectorException when that fails
	 */
	File downloadUpdate(String source);
}
