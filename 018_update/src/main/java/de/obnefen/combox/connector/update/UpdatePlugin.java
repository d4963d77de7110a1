/*
 * Connector plugin that wires the update machinery together and exposes downloadable update files
 * through UpdatePluginContract. init loads the native libraries, builds the JAXB context and
 * creates the file store, notifier, scheduler and downloader; only if all of that succeeds does it
 * register itself and set initialized. start then compares the update record saved before a
 * previous auto-install with the installed component levels, and starts the scheduler's timer. The
 * scheduler fills the shared UpdateFileStore, and getFiles and getFile read from it. The scheduler
 * builds its own UpdateDownloader, so the plugin and the scheduler each cancel a different
 * downloader.
 */
package de.obnefen.combox.connector.update;

import de.obnefen.combox.connector.ComponentInfo;
import de.obnefen.combox.connector.ComponentStatus;
import de.obnefen.combox.connector.ConfigKey;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.PluginOrder;
import de.obnefen.combox.connector.PluginRegistration;
import de.obnefen.combox.connector.StatusLevel;
import de.obnefen.combox.connector.services.UpdateFile;
import de.obnefen.combox.connector.services.UpdatePluginContract;
import de.obnefen.combox.connector.update.message.AvailableUpdatesResponse;
import de.obnefen.combox.connector.update.message.ComponentsUpdateInfo;
import de.obnefen.combox.connector.update.message.ComponentsUpdateInfo.UpdateInfo;
import de.obnefen.combox.util.PlatformInfo;
import de.obnefen.combox.util.ResourceLocator;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This plugin scans periodically for software updates of all installed
 * components.
 */
@PluginOrder(order = 1)
public class UpdatePlugin implements Plugin, UpdatePluginContract {
    private Logger logger = LoggerFactory.getLogger(getClass());

    /** Names of native libraries. */
    private static final String[] nativeLibraries = { "LexSLDll142M.dll" };

    /** Reference to the connector application. */
    private ConnectorContext connector;
    /** JAXB context. */
    private JAXBContext jaxbContext;
    /** Holder for downloadable UpdateFiles. */
    private UpdateFileStore fileStore;
    /** Update notification actions. */
    private UpdateNotifier notifier;
    /** Manager of update check schedule. */
    private UpdateScheduler updateScheduler;
    /** Downloader for Update files from the update server. */
    private UpdateDownloader downloader;
    /** Session helper instance. */
    private UpdateSession session;
    /** Initialization state. */
    private boolean initialized = false;

    @Override
    public Set<PluginRegistration> init(ConnectorContext connector) {
        // Stored before the try block because getStatus reads the connector for its warning
        // message even when init fails.
        this.connector = connector;
        // Create the session helper
        this.session = new UpdateSession(this.connector);
        // If the native load or the JAXB context throws ConnectorException, every field assigned
        // after it stays null; stop checks downloader and updateScheduler for null before using
        // them.
        try {
            // Prepare JNI interaction with the native update library
            loadNativeLibrary();
            // Prepare JAXB handling of Update messages
            jaxbContext = createJaxbContext();
            // File store handling
            fileStore = new UpdateFileStore();
            // Notifications
            notifier = new UpdateNotifier(connector);
            // Scheduler for update check
            updateScheduler = new UpdateScheduler(connector, jaxbContext, fileStore, notifier, session);
            // File downloader
            downloader = new UpdateDownloader(connector);

            // Set only after every collaborator was built; start and getStatus branch on it.
            initialized = true;

            // Registers this object as the single implementation of UpdatePluginContract.
            PluginRegistration pr = new PluginRegistration();
            pr.contractType = UpdatePluginContract.class;
            pr.implementation = this;
            return Collections.singleton(pr);
        } catch (ConnectorException ce) {
            // No contract is registered, and getStatus reports a WARNING from then on.
            return Collections.emptySet();
        }
    }

    @Override
    public void start() {
        // Without a successful init, jaxbContext and updateScheduler are null, so start does
        // nothing.
        if (!this.initialized) {
            return;
        }
        // Runs before the timer starts, so the UPDATE_INFO value written by an earlier auto-update
        // is read and cleared before a new check can overwrite it.
        applyInstalledUpdates();
        updateScheduler.start();
    }

    @Override
    public void stop(boolean release) {
        // This is the plugin's own downloader, used by getFile; the scheduler cancels its separate
        // downloader only when release is true.
        if (downloader != null) {
            downloader.cancel();
        }

        if (updateScheduler != null) {
            updateScheduler.stop(release);
        }
    }

    @Override
    public void onLoad() { // NOSONAR, method intentionally empty, overriding
                           // API.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUnload() { // NOSONAR, method intentionally empty, overriding
                             // API.
    }

    @Override
    public ComponentStatus getStatus() {
        // Uses the same message key and level as the scheduler's status after a failed check.
        if (!this.initialized) {
            Locale locale = (Locale) this.connector.getValue(ConfigKey.LOCALE);
            String message = this.connector.getMessage(locale, "component.status.UPDATE_ERROR", new Object[0]);
            return new ComponentStatus(StatusLevel.WARNING, message);
        }

        // The scheduler reports OK unless its last check failed.
        return updateScheduler.getStatus();
    }

    @Override
    public List<UpdateFile> getFiles() {
        // Returns the list the scheduler stored on its last successful check; it is empty before
        // the first check.
        return fileStore.getFiles();
    }

    @Override
    public File getFile(String uri) {
        // Any failure is logged and rethrown as ConnectorException: an unknown URI, token
        // retrieval, temp dir creation, an invalid file name or the fetch itself.
        try {
            UpdateFile uf = null;
            // The first file whose URI matches exactly is used.
            for (UpdateFile file : getFiles()) {
                if (file.uri.equals(uri)) {
                    uf = file;
                    break;
                }
            }
            if (uf == null) {
                throw new IOException("Update file for resource uri '" + uri + "' does not exist");
            }
            // Takes the session's download token, while the scheduler's check uses getToken with
            // the client info.
            String sessionToken = this.session.getTokenForDownload();
            // Prepare a temporary update dir
            File tempDir = UpdateHelper.createTempDir();
            // Checked before fetching, so a name that resolves outside the new temp dir is never
            // written.
            checkInsideDir(tempDir, uf.fileName);
            return UpdateFetcher.fetch(tempDir, uf, downloader, sessionToken);
        } catch (Exception e) {
            String errorMessage = "Update file download failed: " + uri;
            logger.error(errorMessage, e);
            throw new ConnectorException(errorMessage, e);
        }
    }

    /**
     * Example with base /tmp/connectorUpdateX: "a.exe" gives /tmp/connectorUpdateX/a.exe and
     * passes, "../b.exe" gives /tmp/b.exe and fails, and "" gives the base itself, which lacks the
     * trailing separator and fails.
     */
    private static void checkInsideDir(final File baseDir, final String fileName) throws IOException {
        if (fileName == null) {
            throw new IOException("Missing update file name.");
        }
        String basePath = baseDir.getCanonicalPath();
        String targetPath = new File(baseDir, fileName).getCanonicalPath();
        // The appended separator matters: "../connectorUpdateXY/f" resolves to
        // /tmp/connectorUpdateXY/f, which starts with /tmp/connectorUpdateX but not with
        // /tmp/connectorUpdateX/.
        if (!targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Invalid update file name: '" + fileName + "'");
        }
    }

    /**
     * Loads the native update libraries from the dll directory.
     */
    private void loadNativeLibrary() {
        File dllDir = ResourceLocator.locate("dll", UpdatePlugin.class);
        // In development the dll directory is taken as "dll" under the directory two levels above
        // the code location.
        if (PlatformInfo.isDevelopment()) {
            File codeLocation = ResourceLocator.locateCode(UpdatePlugin.class);
            dllDir = new File(codeLocation.getParentFile().getParentFile(), "/dll");
        }
        try {
            // Libraries are loaded in array order, each by its absolute path.
            for (final String libName : nativeLibraries) {
                logger.debug("Loading: " + dllDir.getAbsolutePath() + File.separator + libName);
                System.load(dllDir.getAbsolutePath() + File.separator + libName);
            }
        } catch (Throwable panicException) {
            // Can happen by missing libraries or UnsatisfiedLinkError
            logger.error("Update library could not be loaded", panicException);
            // Throwable is caught because UnsatisfiedLinkError is an Error; rethrowing as
            // ConnectorException makes init return an empty registration.
            throw new ConnectorException("Update library could not be loaded", panicException);
        }
    }

    /**
     * Creates JAXB context instance.
     * 
     * @return JAXB context instance.
     */
    private JAXBContext createJaxbContext() {
        try {
            // Both message classes share this one context: the scheduler parses
            // AvailableUpdatesResponse and writes ComponentsUpdateInfo with it, and readUpdateInfo
            // reads that record back.
            JAXBContext jaxbContext = JAXBContext.newInstance(AvailableUpdatesResponse.class,
                    ComponentsUpdateInfo.class);
            return jaxbContext;
        } catch (JAXBException e) {
            logger.error("JAXBContext could not be created", e);
            throw new ConnectorException("JAXBContext could not be created", e);
        }
    }

    /**
     * Checks stored update flag.
     */
    private void applyInstalledUpdates() {
        // Null when nothing is stored, the stored value cannot be parsed or it lists no
        // components.
        ComponentsUpdateInfo updateInfo = readUpdateInfo(connector, jaxbContext);
        if (updateInfo == null) {
            return;
        }
        Map<String, UpdateInfo> updateMap = new HashMap<String, UpdateInfo>();

        // If two entries share a component name, the one iterated last wins.
        for (UpdateInfo uinfo : updateInfo.updateInfo) {
            updateMap.put(uinfo.componentName, uinfo);
        }
        // Get current installations
        Map<String, ComponentInfo> components = UpdateHelper.getComponentMap(connector);
        boolean success = true;
        // Only installed components that have a recorded update are checked. Example: targetLevel
        // 5 with updateLevel 4 (or null) is logged and marks the whole run as failed.
        for (Entry<String, ComponentInfo> entry : components.entrySet()) {
            UpdateInfo currentUpdate = updateMap.get(entry.getKey());
            if (currentUpdate == null) {
                continue;
            }
            Integer updateLevel = entry.getValue().updateLevel;
            Integer targetLevel = currentUpdate.targetLevel;
            if (updateLevel == null || !updateLevel.equals(targetLevel)) {
                logger.error("Software update failed for component '{}': update level is {}, expected {}",
                        entry.getKey(), updateLevel, targetLevel);
                success = false;
            }
        }
        // A single mismatch skips both the notification and the missing-component warning.
        if (!success) {
            return;
        }
        if (notifier != null) {
            // Send email about the installed updates.
            try {
                // Failures are logged without the exception and do not stop start from launching
                // the scheduler.
                ClientInfo info = UpdateInfoFactory.create(connector);
                notifier.sendInstalledNotification(info);
            } catch (Exception e) {
                logger.error("Could not send email for installed updates");
            }
        }
        // check if we received all updated files, check is reduced to log
        // non existing components
        Set<String> missingComponents = updateMap.keySet();
        // keySet is a view, so this removes entries from updateMap itself; updateMap is not read
        // after this point.
        missingComponents.removeAll(components.keySet());
        // Components that were recorded but are not installed only produce a warning.
        if (!missingComponents.isEmpty()) {
            logger.warn("Missing some updated components: {}", missingComponents.toString());
        }
    }

    /**
     * Reads the update info and resets from config DB to avoid reprocessing at
     * next start up.
     * 
     * @param connector
     *            Configuration
     * @param jaxbContext
     *            JAXB context to use.
     * @return The saved update info or <code>null</code> if none.
     */
    private ComponentsUpdateInfo readUpdateInfo(final ConnectorContext connector, final JAXBContext jaxbContext) {
        // A null value means no auto-install was recorded.
        final String sValue = (String) connector.getValue(ConfigKey.UPDATE_INFO);
        if (sValue == null) {
            return null;
        }
        try {
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            // The config value is cleared right after a successful unmarshal, so a record is
            // handled at most once; if unmarshal throws, the value is left in place and read again
            // on the next start.
            final ComponentsUpdateInfo info = (ComponentsUpdateInfo) unmarshaller.unmarshal(new StringReader(sValue));
            // Reset the marker flag in config DB
            connector.setValue(ConfigKey.UPDATE_INFO, null);
            // A record with no components is treated like no record.
            if (info == null || info.updateInfo.isEmpty()) {
                return null;
            }
            return info;
        } catch (JAXBException e) {
            // Parse failures are logged and treated as no record.
            logger.error("Could not evalute software update flag", e);
            return null;
        }
    }
}
