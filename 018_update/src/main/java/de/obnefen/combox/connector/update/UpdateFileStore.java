package de.obnefen.combox.connector.update;

import de.obnefen.combox.connector.services.UpdateFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wrapper for the list of available updates for download.
 */
final class UpdateFileStore {

	private List<UpdateFile> files = new ArrayList<UpdateFile>();

	/**
	 * Sets the list of available updates.
	 * 
	 * @param files
	 *            the list to set
	 */
	synchronized void setFiles(final List<UpdateFile> files) {
		de.obnefen.combox.util.Preconditions.checkNotNull(files, "Files");
		// Readers get a read-only view. The caller's list itself backs the view, so it must not be
		// changed after this call.
		this.files = Collections.unmodifiableList(files);
	}

	/**
	 * Returns the list of available updates.
	 * 
	 * @return List of files.
	 */
	synchronized List<UpdateFile> getFiles() {
		// Returns the current view. A later setFiles replaces the reference, so earlier callers
		// keep the old list.
		return files;
	}
}
