/*
 * Discovers Plugin implementations through ServiceLoader and builds ComponentInfo records for JAR
 * files, each holding name, version, update level, SHA-256 digest and the plugins whose classes
 * come from that JAR. findComponents drives the process. It adds the connector JAR below the
 * deploy root to the given JARs, keeps only files that exist and carry a version and an
 * Update-Level in their manifest, and matches plugins to each JAR. In a RAD environment plugins
 * are matched by build folder prefix, otherwise by an identical canonical code source file.
 */
package de.obnefen.combox.connector.config;

import de.obnefen.combox.connector.ComponentInfo;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.support.ClassPathLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper methods for loading {@link Plugin}s from external JARs, with the help of {@link ServiceLoader} and gathering of {@link ComponentInfo} about them.
 */
public abstract class PluginLoader {

	private static final Logger log = LoggerFactory.getLogger(PluginLoader.class);

	/**
	 * Resolved against the deploy root, which is empty outside RAD, so the path is then relative
	 * to the working directory.
	 */
	private static final String[] jarPaths = new String[] {
			"bin/Connector.jar"
	};

	private static final Attributes.Name titleAttribute = Attributes.Name.IMPLEMENTATION_TITLE;

	private static final Attributes.Name versionAttribute = Attributes.Name.IMPLEMENTATION_VERSION;

	/**
	 * Custom manifest main attribute; its value must parse as an int.
	 */
	private static final Attributes.Name updateLevelAttribute = new Attributes.Name("Update-Level");

	/**
	 * Searches in the given extension folder and all of its subfolders.
	 */
	public static Set<File> findJarFiles(File extensionFolder) {
		HashSet<File> result = new HashSet<File>();
		collectJarFiles(extensionFolder, result);
		log.debug("JAR files found in '{}' folder: {}", extensionFolder.getAbsolutePath(), result.toString());
		return result;
	}

	// recursively collects all *.jar files in root and all of its subfolders
	private static void collectJarFiles(File root, Set<File> result) {
		File[] files = root.listFiles();
		// listFiles returns null for a missing folder, a plain file or an I/O error, so such roots
		// add nothing.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				collectJarFiles(file, result);
			} else {
				if (file.isFile() && file.getName().toLowerCase().endsWith(".jar")) {
					result.add(file);
				}
			}
		}
	}

	public static Set<Plugin> loadPlugins() {
		Set<Plugin> plugins = new HashSet<Plugin>();
		Iterator<Plugin> iter = ServiceLoader.load(Plugin.class).iterator();
		while (iter.hasNext()) {
			// Stays null until next succeeds, so a failed instantiation is logged with plugin
			// 'null'.
			Plugin plugin = null;
			try {
				plugin = iter.next();
				String name = plugin.getClass().getName();
				log.debug("Loading plugin: {}", name);
				plugins.add(plugin);
			} catch (ServiceConfigurationError e) {
				log.error("Error loading plugin by ServiceLoader, plugin '" + plugin + "' ignored: " + e.getMessage(), e);
			} catch (Throwable t) {
				log.error("Unrecognized error loading plugin by ServiceLoader, plugin '" + plugin + "' ignored: " + t.getMessage(), t);
			}
		}
		return plugins;
	}

	/**
	 * @param plugin Plugin
	 * @return Priority for the given Plugin
	 */
	public static int getPluginPriority(Plugin plugin) {
		Class<? extends Plugin> pluginClass = plugin.getClass();
		de.obnefen.combox.connector.PluginPriority priorityAnno = pluginClass.getAnnotation(de.obnefen.combox.connector.PluginPriority.class);
		// Classes without the annotation get priority 0.
		return priorityAnno != null ? priorityAnno.priority() : 0;
	}

	/**
	 * @param jarFiles
	 * @param plugins
	 * @return components found, based on all the JARs found in the container environment that contain information about components, and based on
	 *         the given plugins.
	 */
	public static Set<ComponentInfo> findComponents(Set<File> jarFiles, Set<Plugin> plugins) {

		Set<File> componentFiles = new HashSet<File>();
		componentFiles.addAll(jarFiles);
		for (String jarPath : jarPaths) {
			// In RAD the connector JAR is
			// ../COMbox-Connector-Container/build/deploy/bin/Connector.jar; elsewhere it is
			// bin/Connector.jar. The HashSet drops it if the caller already passed an equal File.
			String deployRoot = ComponentJarLocator.getDeployRoot();
			String jarFile = deployRoot + jarPath;
			File file = new File(jarFile);
			componentFiles.add(file);
		}

		Set<ComponentInfo> components = new HashSet<ComponentInfo>();

		for (File jar : componentFiles) {
			// JAR file must exist, otherwise it is not a component
			if (!jar.exists()) {
				continue;
			}

			ComponentInfo component = new ComponentInfo();

			component.name = getBaseName(jar);
			component.jar = jar;

			// The digest is computed from the file before the manifest is read; readManifest may
			// then replace the base name with the Implementation-Title.
			computeSha256(jar, component);
			readManifest(jar, component);

			// JAR file must provide version and update information
			if ((component.version == null) || (component.updateLevel == null)) {
				continue;
			}

			// find plugins based on Extension JARs
			Set<Plugin> jarPlugins = findMatchingPlugins(jar, plugins);

			component.plugins.addAll(jarPlugins);
			components.add(component);
		}

		logComponents(components);

		return components;
	}

	private static String getBaseName(File jar) {
		String componentName = jar.getName();
		// Strips only the last extension, e.g. "tool.v2.jar" gives "tool.v2"; a name without a dot
		// is kept whole.
		int suffixPos = componentName.lastIndexOf('.');
		if (suffixPos >= 0) {
			componentName = componentName.substring(0, suffixPos);
		}
		return componentName;
	}

	private static void computeSha256(File jar, ComponentInfo component) {
		try {
			FileInputStream fis = new FileInputStream(jar);
			try {
				// The stream is closed in finally. On an I/O error sha256 stays unset and the JAR
				// is still processed.
				component.sha256 = DigestUtils.sha256Hex(fis);
			} finally {
				fis.close();
			}
		} catch (IOException e) {
			log.warn("Error calculating SHA-256 digest from file '" + jar.getName() + "'", e);
		}
	}

	private static void readManifest(File jar, ComponentInfo component) {
		try {
			JarFile jarFile = new JarFile(jar);
			try {
				Manifest mf = jarFile.getManifest();
				if (mf == null) {
					return;
				}
				Attributes attrs = mf.getMainAttributes();
				String title = attrs.getValue(titleAttribute);
				if (title != null) {
					component.name = title;
				}
				component.version = attrs.getValue(versionAttribute);
				String updateLevel = attrs.getValue(updateLevelAttribute);
				if (updateLevel != null) {
					// A value like "12" gives 12, while "x" throws NumberFormatException, which is
					// caught below and leaves the update level unset.
					component.updateLevel = Integer.parseInt(updateLevel);
				}
			} finally {
				jarFile.close();
			}
		} catch (IOException e) {
			log.warn("Error reading JAR Manifest in '" + jar.getAbsolutePath() + "'", e);
		} catch (NumberFormatException e) {
			log.warn("Error reading Update-Level from JAR Manifest in '" + jar.getAbsolutePath() + "'", e);
		}
	}

	private static Set<Plugin> findMatchingPlugins(File jar, Set<Plugin> plugins) {
		Set<Plugin> jarPlugins;
		try {
			File fileJarPath = jar.getCanonicalFile();

			jarPlugins = new HashSet<Plugin>();

			for (Plugin plugin : plugins) {
				File pluginJarPath = ClassPathLocator.getCodeSourceFile(plugin.getClass());
				if (ComponentJarLocator.isRadEnvironment()) {
					log.debug("Assuming environment: rad (findPluginJarFiles)");
					// In RAD the JAR is matched when its path starts with the part of the plugin's
					// canonical code source path before its first bin folder.
					ComponentJarLocator.addPluginIfInBuild(fileJarPath, plugin, pluginJarPath, jarPlugins);
				} else {
					// Both sides are canonicalized, so symbolic links and relative segments do not
					// prevent a match; plugins without a code source file are skipped.
					if ((pluginJarPath != null) && fileJarPath.equals(pluginJarPath.getCanonicalFile())) {
						jarPlugins.add(plugin);
					}
				}

			}
		} catch (IOException e) {
			// An I/O error while canonicalizing leaves this JAR with no plugins, including any
			// matched before the error.
			jarPlugins = Collections.emptySet();
		}
		return jarPlugins;
	}

	private static void logComponents(Set<ComponentInfo> components) {
		for (ComponentInfo component : components) {
			log.info("Component '" + component.name + "':");
			if (component.jar != null) {
				log.info("  JAR: " + component.jar.getName());
			} else {
				log.info("  JAR: -");
			}
			log.info("  Version: " + describeOrDash(component.version));
			log.info("  Update level: " + describeOrDash(component.updateLevel));
			log.info("  SHA-256 checksum: " + describeOrDash(component.sha256));
			log.info("  Plugins: " + describePlugins(component.plugins));
		}
		if (components.isEmpty()) {
			log.info("No components found");
		}
	}

	private static String describePlugins(Set<?> plugins) {
		String result;
		if (plugins.isEmpty()) {
			result = "-";
		} else {
			StringBuilder sb = new StringBuilder();
			Iterator<?> iterator = plugins.iterator();
			while (iterator.hasNext()) {
				Object plugin = iterator.next();
				Class<?> pluginClass;
				// Entries may be Class objects or plugin instances; both are printed by class
				// name, separated by commas.
				if (plugin instanceof Class<?>) {
					pluginClass = (Class<?>) plugin;
				} else {
					pluginClass = plugin.getClass();
				}
				sb.append(pluginClass.getName());
				if (iterator.hasNext()) {
					sb.append(", ");
				}
			}
			result = sb.toString();
		}
		return result;
	}

	private static String describeOrDash(Object object) {
		if ((object == null) || (object.toString() == null)) {
			return "-";
		} else {
			return object.toString();
		}
	}

}
