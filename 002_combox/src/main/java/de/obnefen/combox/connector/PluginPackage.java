package de.obnefen.combox.connector;

/**
 * The kind of package a downloadable file belongs to; nothing reads it yet.
 */
public enum PluginPackage {
}
