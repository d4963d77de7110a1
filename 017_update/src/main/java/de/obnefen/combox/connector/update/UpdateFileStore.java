package de.obnefen.combox.connector.update;

import de.obnefen.combox.support.Validate;
import de.obnefen.combox.connector.api.FileEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Storage for {@link FileEntry}. Provides thread safe access.
 */
final class UpdateFileStore {

	/**
	 * Stores currently available update files.
	 */
	List<FileEntry> updateFiles = new ArrayList<>();
	
	/**
	 * Replaces the current files with the given one.<br>
	 * Files must not be <code>null</code>.
	 * 
	 * @param files Update files.
	 */
	synchronized void setUpdateFiles(List<FileEntry> files) {
		Validate.requireNotNull(files, "Files");
		// The reference is replaced rather than the list mutated, so a list returned earlier stays
		// unchanged. The view blocks writes through the store, but later changes to the caller's
		// list still show through.
		this.updateFiles = Collections.unmodifiableList(files);
	}
	
	synchronized List<FileEntry> getUpdateFiles() {
		return updateFiles;
	}
	
}
