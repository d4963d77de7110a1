package de.obnefen.combox.connector.service;

/**
 * One available update: where it is downloaded from, and its file name.
 */
public class UpdateInfo {
	public String source;
	public String fileName;
}
