package de.obnefen.combox.connector;

/**
 * Version details of the running connector; nothing reads members of it yet.
 */
public class VersionInfo {
}
