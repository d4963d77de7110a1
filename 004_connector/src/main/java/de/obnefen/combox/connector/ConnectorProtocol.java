package de.obnefen.combox.connector;

/**
 * Marks a plugin that speaks a DMS protocol; no member is called on it.
 */
public interface ConnectorProtocol {
}
