/*
 * Sets up the trust store, with or without merging a template, and deletes it.
 */
package de.obnefen.combox.connector;

public interface TrustStoreOps {
	void initialize(boolean mergeTemplate);

	boolean deleteTrustStore();
}
