/*
 * Hosts the plugins. start reads settings, locates plugin jars, installs them on a new context
 * class loader, initializes plugins in priority order and collects the services they register.
 * Afterwards the instance is the ConnectorContext that plugins use for services, settings,
 * localized messages and notifications. Ending a container takes two steps: triggerShutdown only
 * sets volatile flags that a polling caller reads, and that caller then invokes shutdown, which
 * runs each plugin's shutdown and clears the lifecycle object. Settings and status changes reach
 * plugins on newly started threads, so callers do not wait for plugin callbacks.
 */
package de.obnefen.combox.connector.config;

import de.obnefen.combox.connector.ComponentInfo;
import de.obnefen.combox.connector.Components;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Dealer;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.Setting;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Container implements ConnectorContext {
    protected static final Logger log = LoggerFactory.getLogger(Container.class);
    static final List<String> formats = Collections.unmodifiableList(Arrays.asList("java.properties"));
    /**
     * Holds only plugins whose init returned; it is package-visible so the change-notification
     * threads can iterate it.
     */
    Set<Plugin> plugins;
    /**
     * Keyed by service interface, with at most one registration per interface.
     */
    private Map<Class<?>, ServiceRegistration> services;
    /**
     * Stays empty unless start runs with isContainerStart true.
     */
    private Set<ComponentInfo> pluginBundles;
    private ConnectorSettings settings;
    /**
     * Refreshed on start and on each settings change, and cleared by shutdown.
     */
    private ProxySelectorProvider lifecycle;
    private volatile boolean restartRequested;
    private volatile boolean shutdownRequested;
    private boolean active;
    private ConnectorComponents environment;
    private BundleProvider bundleProvider;
    private volatile boolean accountVerified = true;
    private final Dealer dealerConfiguration = new Dealer();

    public Container() {
        this.restartRequested = false;
        this.shutdownRequested = false;
        this.active = true;
        this.bundleProvider = new BundleProvider(this);
        this.plugins = new HashSet();
        this.services = new HashMap();
        this.pluginBundles = Collections.emptySet();
        this.settings = new ConnectorSettings();
        this.environment = new ConnectorComponents(this);
        // Must come after environment is built, since the lifecycle object is obtained from it.
        this.lifecycle = this.environment.getLicenseInternal();
    }

    /**
     * The order matters: settings are read before the plugin folder is looked up with getValue,
     * and the jars are put on the thread's context class loader before loadPlugins runs. With
     * isContainerStart false, only settings, expiry and lifecycle are refreshed and no plugins are
     * loaded.
     */
    public void start(File cfgFile, File progDataFolder, boolean isContainerStart) {
        log.debug("Root Folder: '{}'", cfgFile);
        log.debug("Program Data Folder: '{}'", progDataFolder);
        this.logEnvironment();
        this.logSystemProperties();
        this.settings.readProperties(progDataFolder);
        this.settings.logAllSettings();
        this.environment.refreshExpiry();
        this.lifecycle.refresh();
        if (isContainerStart) {
            Set jarFiles;
            if (ComponentJarLocator.isRadEnvironment()) {
                log.debug("Assuming environment: rad (getPluginJarFiles)");
                jarFiles = ComponentJarLocator.findPluginJars();
            } else {
                String topLevelFolder = this.getValue(Setting.pluginsFolder);
                // cfgFile may be null (Main passes null), and File(null, child) treats the child
                // as a path relative to the working directory.
                File pluginDir = new File(cfgFile, topLevelFolder);
                jarFiles = PluginLoader.findJarFiles(pluginDir);
            }

            this.createClassLoader(jarFiles);
            Set pluginList = PluginLoader.loadPlugins();
            this.pluginBundles = PluginLoader.findComponents(jarFiles, pluginList);
            this.initPlugins(pluginList);
            this.afterInitialization();
            this.environment.getFlags().isAllowed();
            // Log levels are applied only after plugins exist; SettingsChangedThread reapplies
            // them later.
            LogLevelConfigurer.applyLogLevels(this, log);
        }

        log.info("Container initialization completed");
    }

    private void logEnvironment() {
        if (Environment.isEnvironmentSet()) {
            log.info("Connector runs in server environment. Proxy settings and trust store will not be set.");
        } else {
            log.info("Connector runs as standalone application.");
        }

    }

    /**
     * Sorts the names so the debug output is stable; non-String keys are skipped because
     * getProperty takes a String.
     */
    private void logSystemProperties() {
        Properties properties = System.getProperties();
        List names = new ArrayList(properties.size());
        Iterator iterator = properties.keySet().iterator();

        while (iterator.hasNext()) {
            Object key = iterator.next();
            if (key instanceof String) {
                names.add((String) key);
            }
        }

        Collections.sort(names);
        iterator = names.iterator();

        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            String value = System.getProperty(name);
            log.debug("System property: {} = {}", name, value);
        }

    }

    /**
     * Makes the plugin jars loadable by installing a new context class loader over them.
     */
    private void createClassLoader(Set<File> jarFiles) {
        // A Set drops duplicate URLs; a jar that cannot be converted is logged and left out, and
        // the loader is still created from the rest.
        Set jarURLs = new HashSet();
        Iterator iterator = jarFiles.iterator();

        while (iterator.hasNext()) {
            File jarFile = (File) iterator.next();
            try {
                URL jarURL = jarFile.toURI().toURL();
                jarURLs.add(jarURL);
            } catch (MalformedURLException e) {
                log.error("Error converting File to URL: {}", e.getMessage(), e);
            }
        }

        URL[] jarURLs1 = (URL[]) jarURLs.toArray(new URL[0]);
        // Each call wraps the current context loader, so restarts on the same thread stack one new
        // loader on top of the previous one.
        ClassLoader parent = Thread.currentThread().getContextClassLoader();
        URLClassLoader newClassLoader = new URLClassLoader(jarURLs1, parent);
        Thread.currentThread().setContextClassLoader(newClassLoader);
    }

    private void initPlugins(Set<Plugin> pluginList) {
        log.debug("Initializing plugins by calling init() of each");
        List sortedPlugins = new ArrayList(pluginList);
        // Sorts ascending by priority, so a plugin with priority 5 is initialized before one with
        // priority 10.
        Collections.sort(sortedPlugins, new PluginInitOrderComparator(this));
        Iterator iterator = sortedPlugins.iterator();

        while (iterator.hasNext()) {
            Plugin plugin = (Plugin) iterator.next();

            try {
                log.debug("Initializing plugin '{}' (init order {})", plugin.getClass().getName(), PluginLoader.getPluginPriority(plugin));
                Set registrations = plugin.init(this);
                // The plugin is added as soon as init returns, so an error while its services are
                // being registered still leaves it in plugins.
                this.plugins.add(plugin);
                Iterator registrationIterator = registrations.iterator();

                // The first plugin to provide a service interface wins
                while (registrationIterator.hasNext()) {
                    ServiceRegistration serviceRegistration = (ServiceRegistration) registrationIterator.next();
                    // Because plugins arrive in priority order, the lowest priority value wins a
                    // conflict.
                    ServiceRegistration existingRegistration = this.services.get(serviceRegistration.serviceInterface);
                    if (existingRegistration == null) {
                        this.services.put(serviceRegistration.serviceInterface, serviceRegistration);
                        log.debug("Registering service '{}' provided by plugin '{}'", serviceRegistration.serviceInterface.getName(), plugin.getClass().getName());
                    } else {
                        log.warn("Ignoring service '{}' provided by plugin '{}' as it is already provided by plugin '{}'", new Object[]{serviceRegistration.serviceInterface.getName(), plugin.getClass().getName(), existingRegistration.service.getClass().getName()});
                    }
                }
            } catch (Throwable e) {
                log.warn("Runtime error in init() of plugin '{}', ignoring plugin", plugin.getClass().getName(), e);
            }
        }
    }

    private void afterInitialization() {
        log.debug("Initialization of plugins finished, calling afterInitialization() of each");
        // Iterates the HashSet, so this runs in no particular order, not in init order; a plugin
        // that throws is logged and the others still run.
        Iterator iterator = this.plugins.iterator();

        while (iterator.hasNext()) {
            Plugin plugin = (Plugin) iterator.next();
            try {
                plugin.afterInitialization();
            } catch (Throwable e) {
                log.error("Runtime error in afterInitialization() of plugin '{}'", plugin.getClass().getName(), e);
            }
        }

    }

    public void shutdown(boolean restart) {
        log.debug("Shutting down plugin container, calling shutdown() of each plugin");
        // Also walks the plugins HashSet, so shutdown order does not follow init order.
        Iterator iterator = this.plugins.iterator();

        while (iterator.hasNext()) {
            Plugin plugin = (Plugin) iterator.next();
            log.debug("Plugin-Name: " + plugin.getClass().getName());
            plugin.shutdown(restart);
            log.debug("Plugin-Name: " + plugin.getClass().getName() + " finished");
        }

        this.lifecycle.clear();
    }

    public void triggerShutdown(boolean restart) {
        // restartRequested is written before shutdownRequested, so a poller that sees
        // shutdownRequested set also sees the matching restart value.
        this.restartRequested = restart;
        this.shutdownRequested = true;
        log.debug("shutdownRequested: " + this.shutdownRequested + ", restartRequested: " + this.restartRequested);
    }

    public boolean isRestartRequired() {
        // Logs only when true, which keeps the frequent polling from flooding the debug log.
        if (this.restartRequested) {
            log.debug("isRestartRequired(): " + this.restartRequested);
        }

        return this.restartRequested;
    }

    public boolean isShutdownRequired() {
        if (this.shutdownRequested) {
            log.debug("isShutdownRequired(): " + this.shutdownRequested);
        }

        return this.shutdownRequested;
    }

    /**
     * Returns null for an unregistered interface.
     */
    public <S> S getService(Class<S> serviceInterfaceClass) {
        ServiceRegistration serviceRegistration = this.services.get(serviceInterfaceClass);
        return serviceRegistration != null ? serviceInterfaceClass.cast(serviceRegistration.service) : null;
    }

    public ServiceRegistration getServiceRegistration(Class<?> serviceInterfaceClass) {
        return this.services.get(serviceInterfaceClass);
    }

    public Set<ServiceRegistration> getServices() {
        // Returns a copy, so callers cannot change the registry.
        return new HashSet(this.services.values());
    }

    public Set<ComponentInfo> getPluginBundles() {
        return Collections.unmodifiableSet(this.pluginBundles);
    }

    /**
     * Returns the first bundle whose plugins contain the given plugin, or null if none does, for
     * example before start has filled pluginBundles.
     */
    public ComponentInfo findPluginBundle(Plugin plugin) {
        Iterator iterator = this.pluginBundles.iterator();

        ComponentInfo pluginBundle;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            pluginBundle = (ComponentInfo) iterator.next();
        } while (!pluginBundle.plugins.contains(plugin));

        return pluginBundle;
    }

    public Set<Plugin> getPlugins() {
        return Collections.unmodifiableSet(this.plugins);
    }

    public String getRootPath() {
        // The absolute form of an empty relative path, which is the current working directory.
        return (new File((File) null, "")).getAbsolutePath();
    }

    @Override
    public Components getEnvironment() {
        return this.environment;
    }

    @Override
    public <T> T getValue(Setting<T> setting) {
        return this.settings.getValue(setting);
    }

    public <T> void setValue(Setting<T> setting, T value) {
        // Changes made here reach plugins asynchronously through notifySettingsChanged.
        this.settings.setValue(setting, value);
        this.notifySettingsChanged();
    }

    public void applySettings(Map<Setting<?>, Object> settings) {
        this.settings.applySettings(settings);
        this.notifySettingsChanged();
    }

    public Map<String, String> getSettingsMap() {
        // Returns the live map, not a copy; clearSettings empties this same map.
        return this.settings.settings;
    }

    void clearSettings() {
        this.settings.settings.clear();
    }

    public void applyValue(Setting<?> setting, Object value, boolean persist) {
        // Unlike setValue and applySettings, this neither refreshes the lifecycle object nor
        // notifies plugins.
        this.settings.applyValue(setting, value, persist);
    }

    public void reloadSettings() {
        // Writes the current settings through writeProperties; nothing is reread and no plugin is
        // notified.
        this.settings.writeProperties();
    }

    @Override
    public void reconfigure() {
    }

    private void notifySettingsChanged() {
        // The lifecycle object is refreshed synchronously, while plugin callbacks run later on a
        // separate thread.
        this.lifecycle.refresh();
        log.debug("Informing plugins about changed properties by calling settingsChanged() of each");
        (new SettingsChangedThread(this, "settingsChanged")).start();
    }

    public ResourceBundle getBundle(Locale locale) {
        return this.bundleProvider.getBundle(locale);
    }

    /**
     * Looks up a localized message; falls back to the last part of the key if it cannot be resolved.
     */
    public String getMessage(Locale locale, String key, Object... params) {
        // A null locale or key yields "". A missing key "app.error.notFound" yields "notFound",
        // and a key with no dot is returned unchanged.
        if (locale != null && key != null) {
            try {
                ResourceBundle bundle = this.getBundle(locale);

                String message;
                message = bundle.getString(key);

                // Formatting happens only when parameters are given, so a message containing a
                // literal % is returned as is if called without them.
                if (params.length > 0) {
                    message = String.format(locale, message, params);
                }

                return message;
            } catch (MissingResourceException e) {
                log.warn("Message key '{}' doesn't exist", key, e);
            } catch (IllegalFormatException e) {
                log.warn("Message for key '{}' has an illegal format", key, e);
            }

            int lastDotIndex = key.lastIndexOf(46);
            return lastDotIndex >= 0 ? key.substring(lastDotIndex + 1) : key;
        } else {
            return "";
        }
    }

    @Override
    public void notifyStatusChanged() {
        log.debug("Informing plugins about changed status by calling statusChanged() of each");
        (new StatusChangedThread(this, "statusChanged")).start();
    }

    public boolean isAutoStart() {
        return this.active;
    }

    @Override
    public void setAccountVerified(boolean verified) {
        this.accountVerified = verified;
    }

    @Override
    public boolean isAccountCheckFinished() {
        // Returns the verification flag itself, which starts as true.
        return this.accountVerified;
    }

    public void setAutoStart(boolean active) {
        this.active = active;
    }

    @Override
    public Dealer getDealerConfiguration() {
        return this.dealerConfiguration;
    }
}
