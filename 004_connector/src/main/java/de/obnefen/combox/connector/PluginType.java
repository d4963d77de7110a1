package de.obnefen.combox.connector;

/**
 * The kind of a plugin, as the plugins report it.
 */
public enum PluginType {
	DMS, PARTSLINK24
}
