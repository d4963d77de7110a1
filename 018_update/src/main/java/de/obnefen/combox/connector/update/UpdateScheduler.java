package de.obnefen.combox.connector.update;

import de.obnefen.combox.connector.ComponentInfo;
import de.obnefen.combox.connector.ComponentStatus;
import de.obnefen.combox.connector.ConfigKey;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.StatusLevel;
import de.obnefen.combox.connector.services.UpdateFile;
import de.obnefen.combox.connector.update.message.AvailableUpdatesResponse;
import de.obnefen.combox.connector.update.message.AvailableUpdatesResponse.Update;
import de.obnefen.combox.connector.update.message.AvailableUpdatesResponse.UpdateEntity;
import de.obnefen.combox.connector.update.message.ComponentsUpdateInfo;
import de.obnefen.combox.connector.update.message.ComponentsUpdateInfo.UpdateInfo;
import de.obnefen.combox.util.ResourceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages periodic check for updates for all installed components.
 */
public class UpdateScheduler {

	private static final String executableName = "UpdateExecutor.exe";

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Captured at construction, so computeDelay measures the configured first-check delay from
	 * this moment, not from the start() call.
	 */
	private long startTime = System.currentTimeMillis();

	/** Reference to the connector application. */
	final ConnectorContext connector;
	/** JAXB context. */
	private final JAXBContext jaxbContext;
	/** Holder for downloadable UpdateFiles. */
	private final UpdateFileStore fileStore;
	/** Downloader for Update files from the update server. */
	private final UpdateDownloader downloader;
	/** Update notification actions. */
	private final UpdateNotifier notifier;
	/** Session helper instance */
	private final UpdateSession session;

	/** Timer for update check. */
	private Timer timer;
	/** Active state. */
	private boolean enabled = true;

	/**
	 * Constructs a scheduler instance.
	 * 
	 * @param connector
	 *            Reference to the connector application.
	 * @param jaxbContext
	 *            JAXB context for XML processing.
	 * @param fileStore
	 *            Holds downloadable UpdateFiles.
	 * @param notifier
	 *            Notifies about pending updates.
	 * @param session
	 *            Session helper instance
	 */
	UpdateScheduler(final ConnectorContext connector, final JAXBContext jaxbContext,
			final UpdateFileStore fileStore, final UpdateNotifier notifier, final UpdateSession session) {
		super();
		this.connector = connector;
		this.jaxbContext = jaxbContext;
		this.fileStore = fileStore;
		this.downloader = new UpdateDownloader(connector);
		this.notifier = notifier;
		this.session = session;
		timer = new Timer("Software update timer");
	}

	/**
	 * Start the periodic up to date check.
	 */
	void start() {
		// UPDATE_CHECK_PERIOD is in seconds and Timer expects ms, so 3600 becomes 3,600,000 ms.
		// Timer rejects a period of zero or less. A cancelled timer cannot be scheduled again.
		long delay = computeDelay();
		int period = (Integer) connector.getValue(ConfigKey.UPDATE_CHECK_PERIOD);
		UpdateCheckTask checkTask = new UpdateCheckTask(this);
		timer.schedule(checkTask, delay, period * 1000);
		logger.debug("Update listener started with delay {} ms, period {} ms", delay, period * 1000);
	}

	/**
	 * Stops the periodic up to date check.
	 * 
	 * @param release
	 *            If <code>true</code>, all resources are released.
	 */
	void stop(final boolean release) {
		// Timer.cancel lets a running check finish but drops every future run. This timer cannot
		// be reused afterwards.
		timer.cancel();
		if (release) {
			// Only a full release aborts a download that is still running.
			downloader.cancel();
		}
	}

	/**
	 * Returns the actual status.
	 * 
	 * @return the status.
	 */
	public ComponentStatus getStatus() {
		if (enabled) {
			return ComponentStatus.OK;
		} else {
			Locale locale = (Locale) connector.getValue(ConfigKey.LOCALE);
			String message = connector.getMessage(locale, "component.status.UPDATE_ERROR", new Object[0]);
			return new ComponentStatus(StatusLevel.WARNING, message);
		}
	}

	/**
	 * Sets the active state and notifies the connector, if it has changed.
	 * 
	 * @param enabled
	 *            The state
	 */
	private void setActive(final boolean enabled) {
		// The connector is notified only on a real change, so repeated successes or failures fire
		// nothing.
		if (enabled != this.enabled) {
			this.enabled = enabled;
			connector.fireStatusChanged();
		}
	}

	/**
	 * Computes an initial check delay.
	 * 
	 * @return Delay in ms.
	 */
	private long computeDelay() {
		// Let's see what is later, last check plus interval or the check time
		long lastScheduledCheck = (Long) connector.getValue(ConfigKey.LAST_UPDATE_CHECK);
		// Example: with start time T and checkHour 300, the hourly schedule is T+300,000 ms. With
		// last check L and interval 86400, the interval schedule is L+86,400,000 ms. The later of
		// the two wins. A time already past gives a delay of 0, so the check runs at once.
		// LAST_UPDATE_CHECK is therefore treated as epoch ms.
		int checkHour = (Integer) connector.getValue(ConfigKey.UPDATE_CHECK_DELAY);
		int checkInterval = (Integer) connector.getValue(ConfigKey.UPDATE_CHECK_PERIOD);
		long hourlySchedule = startTime + checkHour * 1000;
		long intervalSchedule = lastScheduledCheck + checkInterval * 1000;
		long nextCheck = Math.max(hourlySchedule, intervalSchedule);
		// Compute the actual delay
		long delay = Math.max(0, nextCheck - System.currentTimeMillis());
		return delay;
	}

	/**
	 * Checks for updates of all installed components.
	 */
	final void checkForUpdates() {
		try {
			ClientInfo update = UpdateInfoFactory.create(connector);
			// One token is used both for listing the updates and for downloading them in this run.
			String sessionToken = session.getToken(update);

			Map<String, ComponentInfo> components = UpdateHelper.getComponentMap(connector);
			AvailableUpdatesResponse response = downloader.fetchUpdates(jaxbContext, sessionToken, components, update);

			// Fill the list with all relevant updates
			List<UpdateFile> files = collectUpdateFiles(response, components);

			// Register files for later download
			fileStore.setFiles(files);
			// Reaching the server counts as success even when nothing is available. The store is
			// replaced every run, so an empty result clears any earlier list.
			setActive(true);

			if (files.isEmpty()) {
				logger.info("No updates available.");
				return;
			}

			// Without auto update, the files stay in the store for getFile, and only a
			// notification goes out.
			if (!(Boolean) connector.getValue(ConfigKey.AUTO_UPDATE)) {
				notifier.notifyAvailable(update);
				return;
			}

			// Auto-update procedure
			recordUpdates(response);
			List<String> fileNames = new ArrayList<String>();

			// Prepare a temporary update dir
			File tempDir = UpdateHelper.createTempDir();
			logger.debug("Created temp dir: '{}'", (tempDir == null) ? null : tempDir.getAbsolutePath());

			// The target levels are already recorded at this point. Each name is checked before
			// its download. The first failure jumps to the catch, and no installer starts.
			for (UpdateFile uf : files) {
				checkInsideDir(tempDir, uf.fileName);
				UpdateFetcher.fetch(tempDir, uf, downloader, sessionToken);
				fileNames.add(uf.fileName);
			}
			startInstaller(tempDir, fileNames);
			setActive(true);
		} catch (Exception e) {
			logger.error("Update task failed", e);
			setActive(false);
		} catch (LinkageError e) {
			logger.error("Error calling DLL, update task failed", e);
			setActive(false);
		}
	}

	/**
	 * Canonical paths resolve "..", so names like "../x" or absolute paths are rejected. The
	 * appended separator stops a sibling directory with the same prefix from matching. It also
	 * rejects a name that resolves to the directory itself.
	 */
	private static void checkInsideDir(final File baseDir, final String fileName) throws IOException {
		if (fileName == null) {
			throw new IOException("Missing update file name.");
		}
		String basePath = baseDir.getCanonicalPath();
		String targetPath = new File(baseDir, fileName).getCanonicalPath();
		if (!targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Invalid update file name: '" + fileName + "'");
		}
	}

	/**
	 * Takes the last entry of each entity's update list as the final target level. Entities with
	 * no updates are left out.
	 */
	private void recordUpdates(final AvailableUpdatesResponse response) {
		Set<UpdateInfo> updateSet = new HashSet<ComponentsUpdateInfo.UpdateInfo>();
		for (UpdateEntity entity : response.entities) {
			List<Update> updates = entity.updates;
			if (updates.isEmpty()) {
				continue;
			}
			Update lastUpdate = updates.get(updates.size() - 1);
			UpdateInfo updateInfo = new UpdateInfo();
			updateInfo.componentName = entity.name;
			updateInfo.currentLevel = entity.level;
			updateInfo.targetLevel = lastUpdate.to;
			updateSet.add(updateInfo);
		}
		ComponentsUpdateInfo info = new ComponentsUpdateInfo();
		info.from = new Date(System.currentTimeMillis());
		info.updateInfo = updateSet;
		saveUpdateInfo(info, connector, jaxbContext);
	}

	/**
	 * Saves the update files list.
	 * 
	 * @param info
	 *            List to save.
	 * @param connector
	 *            Configuration.
	 * @param jaxbContext
	 *            JAXB context to use.
	 */
	private void saveUpdateInfo(final ComponentsUpdateInfo info, final ConnectorContext connector,
			final JAXBContext jaxbContext) {
		// A failure is only logged and the auto update goes on. The next start then has no record
		// to verify.
		try {
			StringWriter writer = new StringWriter();
			jaxbContext.createMarshaller().marshal(info, writer);
			connector.setValue(ConfigKey.UPDATE_INFO, writer.toString());
		} catch (JAXBException e) {
			logger.error("Error saving update info", e);
		}
	}

	/**
	 * Starts the update installer.
	 * 
	 * @param tempDir
	 *            The temp directory containing all setup files.
	 * @param fileNames
	 *            List of setup files.
	 */
	private void startInstaller(final File tempDir, final List<String> fileNames) {
		// An empty list means no installer copy and no process.
		if (fileNames.isEmpty()) {
			return; // Nothing to install
		}
		String installer = copyInstaller(tempDir);
		// Capacity is the installer, two switches, and one entry per file.
		List<String> cmd = new ArrayList<String>(3 + fileNames.size());
		cmd.add(installer);
		cmd.add("/SILENT");
		cmd.add("/EXECUTE");
		cmd.addAll(fileNames);
		try {
			logger.info("Starting '{}' with '{}' and '{}'", executableName, fileNames, cmd.toArray(new String[cmd
					.size()]));
			// The process is not waited on. The install outcome is checked only on the next start,
			// through UPDATE_INFO.
			Runtime.getRuntime().exec(cmd.toArray(new String[cmd.size()]));
		} catch (Exception e) {
			throw new ConnectorException("Starting update installer failed.", e);
		}
	}

	/**
	 * Copies the setup executable to the temp dir.
	 * 
	 * @param tempDir
	 *            Temp dir to copy to.
	 * @return Temp location where UpdateInstaller has been copied to.
	 */
	@SneakyThrows
	private String copyInstaller(final File tempDir) {
		// @SneakyThrows lets IOException escape unchecked. The catch (Exception) in
		// checkForUpdates still handles it.
		InputStream in = null;
		OutputStream out = null;
		try {
			File setupDirectory = ResourceLocator.locate("setup", UpdateScheduler.class);
			File setupExecutable = new File(setupDirectory, executableName);
			if (!setupExecutable.exists()) {
				logger.error("Update installer not present.");
				throw new ConnectorException("Missing UpdateInstaller.");
			}
			File destFile = new File(tempDir, executableName);
			in = new FileInputStream(setupExecutable);
			out = new FileOutputStream(destFile);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			logger.debug("{} copied: '{}' --> '{}'", executableName, setupDirectory, tempDir);
			return destFile.getAbsolutePath();
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Collects all available update files and transforms them to
	 * {@link UpdateFile}s.
	 * 
	 * @param response
	 *            List of available update files.
	 * @param components
	 *            List of components that have updates.
	 * @return List of UpdateFile instances.
	 */
	private List<UpdateFile> collectUpdateFiles(final AvailableUpdatesResponse response,
			final Map<String, ComponentInfo> components) {
		List<UpdateFile> files = new ArrayList<UpdateFile>();

		// A null response yields an empty list, which clears the file store.
		if (response == null) {
			return files;
		}
		// Lookup the update path
		for (UpdateEntity ue : response.entities) {
			for (Update update : ue.updates) {
				final UpdateFile updateFile = new UpdateFile();
				updateFile.fileName = update.fileName;
				updateFile.key = update.key;
				updateFile.md5 = update.md5;
				updateFile.uri = update.uri;
				updateFile.targetLevel = update.to;
				updateFile.size = update.size.intValue();
				// This will be null, if component is from another vendor or no
				// longer used here.
				updateFile.component = components.get(ue.name);
				files.add(updateFile);
			}
		}
		return files;
	}
}
