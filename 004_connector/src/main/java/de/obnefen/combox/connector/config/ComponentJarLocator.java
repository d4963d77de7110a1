package de.obnefen.combox.connector.config;

import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.support.RadEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Helper methods for locating the file locations of JARs that a component or plugin belongs to.
 */
public class ComponentJarLocator {

	/**
	 * @return JAR file locations of all plugins known by the Connector-Core.
	 */
	public static Set<File> findPluginJars() {
		Set<Plugin> plugins = PluginLoader.loadPlugins();

		Set<File> jarFiles = new HashSet<>();

		// Each plugin's JARs are looked up in a sibling project folder named after the plugin's
		// simple class name. Some class-name prefixes are mapped to other folder names; for
		// example, a leading "Dms" becomes "DMS".
		String suffix = "build/deploy/plugins";

		for (Plugin plugin : plugins) {
			String className = plugin.getClass().getSimpleName();

			String folderPostfix;
			// Only the prefix is tested, so a class named "DmsArchive" maps to "DMSArchive".
			if (className.startsWith("Dms")) {
				folderPostfix = "DMS" + className.substring(3);
			} else if (className.startsWith("ConfigurationService")) {
				folderPostfix = "Configuration";
			} else if (className.startsWith("Partslink24Client")) {
				folderPostfix = "Partslink24";
			} else if (className.startsWith("ServiceProvider")) {
				folderPostfix = "Service";
			} else if (className.startsWith("Updater")) {
				folderPostfix = "Update";
			} else {
				folderPostfix = className;
			}

			String pluginFolder = "../COMbox-Connector-" + folderPostfix + "Plugin/" + suffix;
			File pluginFolderFile = new File(pluginFolder);

			File[] files = pluginFolderFile.listFiles();
			// Plugin folders that do not exist are skipped.
			if (files == null) {
				continue;
			}
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase().endsWith(".jar")) {
					jarFiles.add(file);
				}
			}
		}

		return jarFiles;
	}

	/**
	 * Adds the plugin to target if componentJar lies below the folder that contains pluginJar's "bin" folder.
	 *
	 * @param componentJar
	 * @param plugin
	 * @param pluginJar
	 * @param target
	 * @throws IOException if the canonical file could not be constructed.
	 */
	public static void addPluginIfInBuild(File componentJar, Plugin plugin, File pluginJar, Set<Plugin> target) throws IOException {
		if (pluginJar == null) {
			return;
		}
		String rootBuildPath = pluginJar.getCanonicalFile().getAbsolutePath();
		// The prefix is everything before the first "bin" folder in the canonical path, so
		// "/w/p/bin/x.jar" and the class folder "/w/p/bin" give "/w/p/".
		int binIndex = (rootBuildPath + File.separator).indexOf(File.separator + "bin" + File.separator);
		if (binIndex < 0) {
			return;
		}
		String prefix = rootBuildPath.substring(0, binIndex + 1);

		if ((pluginJar != null) && componentJar.getAbsolutePath().startsWith(prefix)) {
			target.add(plugin);
		}
	}

	/**
	 * @return the deploy folder prefix in the RAD environment, otherwise an empty string
	 */
	public static String getDeployRoot() {
		String root;
		// RAD paths are relative to the working directory. Outside RAD, jarPaths resolve against
		// the working directory as well.
		if (isRadEnvironment()) {
			root = "../COMbox-Connector-Container/build/deploy/";
		} else {
			root = "";
		}
		return root;
	}

	public static boolean isRadEnvironment() {
		return RadEnvironment.isRad();
	}

}
