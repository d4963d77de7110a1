/*
 * Kinds of difference between an old and a new brand configuration.
 */
package de.obnefen.combox.connector.crypto;

public enum ConfigChange {
  EQUAL, MODIFIED, ADDED, REMOVED
}
