package de.obnefen.combox.connector;

/**
 * A vendor branding of the connector; none is installed in this build.
 */
public interface Branding {
	String getLogo();
}
