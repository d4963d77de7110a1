package de.obnefen.combox.connector;

/**
 * The kind of plugin; the DMS client plugins report DMS.
 */
public enum PluginCategory {
	DMS
}
