/*
 * Provides two plugins that record every container callback into the shared list calls as text of
 * the form "verb SimpleName", which ContainerTest reads to check call order and threads. Early and
 * Late differ only in their PluginPriority. Each one registers itself as the Runnable service, so
 * the test can see which registration the container keeps.
 */
package de.obnefen.combox.connector.config;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.PluginPriority;
import de.obnefen.combox.connector.ServiceRegistration;

/** Two plugins, listed in the test resources, that record the container's calls and offer Runnable. */
public class TestPlugins {
	/**
	 * A copy-on-write list, because settingsChanged adds to it from another thread while the test
	 * thread reads it.
	 */
	public static final List<String> calls = new CopyOnWriteArrayList<>();

	public abstract static class Recorder implements Plugin, Runnable {
		/**
		 * Returns exactly one registration, binding Runnable to this instance.
		 */
		public Set<ServiceRegistration> init(ConnectorContext context) {
			calls.add("init " + getClass().getSimpleName());
			ServiceRegistration registration = new ServiceRegistration();
			registration.serviceInterface = Runnable.class;
			registration.service = this;
			return Collections.singleton(registration);
		}
		public void afterInitialization() { calls.add("after " + getClass().getSimpleName()); }
		/**
		 * The current thread's name is appended so a test can see which thread delivered the call.
		 */
		public void settingsChanged() { calls.add("settings " + getClass().getSimpleName() + " " + Thread.currentThread().getName()); }
		public void statusChanged() { }
		public void shutdown(boolean restart) { calls.add("shutdown " + getClass().getSimpleName()); }
		public void run() { }
	}

	/**
	 * Priority 20 is initialized after Early's 10, as ContainerTest's init order shows.
	 */
	@PluginPriority(priority = 20)
	public static class Late extends Recorder { }

	@PluginPriority(priority = 10)
	public static class Early extends Recorder { }
}
