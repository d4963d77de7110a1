package de.obnefen.combox.connector;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * An installed component: a jar with its manifest name, version and update level, and the plugins
 * it holds.
 */
public class ComponentInfo {
	public String name;
	public File jar;
	public String sha256;
	public String version;
	public Integer updateLevel;
	public Set<Plugin> plugins = new HashSet<>();
}
