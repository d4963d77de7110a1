/*
 * Schedules a recurring update check on one timer thread and carries each check through a fixed
 * pipeline: request a ticket, index installed components, query the server, store the file list,
 * then either mail the admins or download every file and launch the installer. Each check's
 * outcome sets a shared health flag that getStatus reports, and each change of that flag notifies
 * the context. startTimer runs once after construction; stopTimer cancels the schedule and can
 * abort in-flight transfers.
 */
package de.obnefen.combox.connector.update;

import de.obnefen.combox.connector.ComponentInfo;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.StatusCode;
import de.obnefen.combox.connector.api.FileEntry;
import de.obnefen.combox.connector.update.message.AvailableUpdatesResponse;
import de.obnefen.combox.connector.update.message.AvailableUpdatesResponse.Update;
import de.obnefen.combox.connector.update.message.AvailableUpdatesResponse.UpdateEntity;
import de.obnefen.combox.connector.update.message.ComponentsUpdateInfo;
import de.obnefen.combox.connector.update.message.ComponentsUpdateInfo.UpdateInfo;
import de.obnefen.combox.support.ClassPathLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import javax.xml.bind.JAXBContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the software update task. Periodically queries the update server, downloads new updates to a temporary
 * directory and starts the update installer.
 */
public class UpdateController {
	private static final String INSTALLER_NAME = "UpdateExecutor.exe";

	/* Logging */
	private Logger logger = LoggerFactory.getLogger(getClass());

	private long startTime;

	/**
	 * Package-private so that UpdateCheckTask can pass the same context to the license-server
	 * ping.
	 */
	final ConnectorContext containerApi;
	private final JAXBContext jaxbContext;
	private final UpdateFileStore updateStore;
	private final UpdateClient updateClient;
	private final UpdateCleanup mailer;

	/**
	 * A cancelled Timer rejects new tasks with IllegalStateException, so startTimer cannot run
	 * again after stopTimer.
	 */
	private Timer timer;
	/**
	 * Starts true, so a first successful check sends no status-change notification.
	 */
	private boolean healthy = true;

	/**
	 * Konstruktor
	 * 
	 * @param containerApi
	 *            containerApi
	 * @param jaxbContext
	 *            jaxbContext
	 * @param updateStore
	 *            updateStore
	 * @param mailer
	 *            mailer
	 */
	UpdateController(ConnectorContext containerApi, JAXBContext jaxbContext, UpdateFileStore updateStore,
			UpdateCleanup mailer) {
		// startTime is the reference point for updateCheckInitialDelay in computeInitialDelay.
		startTime = System.currentTimeMillis();
		this.containerApi = containerApi;
		this.jaxbContext = jaxbContext;
		this.updateStore = updateStore;
		this.updateClient = new UpdateClient(containerApi);
		this.mailer = mailer;
		timer = new Timer("Software update timer");
	}

	/**
	 * Starts the update checker task.
	 */
	void startTimer() {
		long initialDelay = computeInitialDelay();
		int checkUpdateInterval = containerApi.getValue(Setting.updateCheckPeriod);
		UpdateCheckTask task = new UpdateCheckTask(this);
		// schedule uses a fixed delay on a single thread, so checks never overlap. The period is
		// in ms; for example, updateCheckPeriod 3600 gives 3600000.
		timer.schedule(task, initialDelay, checkUpdateInterval * 1000);
		logger.debug("Update listener started with delay {} ms, period {} ms", initialDelay,
				checkUpdateInterval * 1000);
	}

	/**
	 * Stops and destroys the timer.
	 * 
	 * @param disconnectActiveConnections
	 *            endet laufende Verbindungen
	 */
	void stopTimer(boolean disconnectActiveConnections) {
		// cancel drops future runs but lets a running check finish. disconnectAll closes that
		// check's open connections, so a pending query or download fails instead.
		timer.cancel();
		if (disconnectActiveConnections) {
			updateClient.disconnectAll();
		}
	}

	/**
	 * Returns the controller's health status.
	 * 
	 * @return Plugin status
	 */
	public Result2 getStatus() {
		if (healthy) {
			return Result2.okResult;
		} else {
			Locale locale = containerApi.getValue(Setting.connectorLocale);
			String statusText = containerApi.getMessage(locale, "component.status.UPDATE_ERROR", new Object[0]);
			return new Result2(StatusCode.WARNING, statusText);
		}
	}

	private void setHealthy(boolean healthy) {
		// Only a real change notifies the context, so repeated successes or failures stay silent.
		if (healthy != this.healthy) {
			this.healthy = healthy;
			containerApi.notifyStatusChanged();
		}
	}

	// ---------------------------------------------------------------------- private Methoden
	private long computeInitialDelay() {
		// The first check waits for whichever comes later: updateCheckInitialDelay seconds after
		// construction, or updateCheckPeriod seconds after the last update. Example: start 0,
		// delay 60, last update at -3000000 ms and interval 3600 give max(60000, 600000) = 600000
		// ms. A result in the past becomes 0.
		long lastUpdateTimestamp = containerApi.getValue(Setting.updateCheckLastCheck).longValue();
		int updateDelay = containerApi.getValue(Setting.updateCheckInitialDelay);
		int checkInterval = containerApi.getValue(Setting.updateCheckPeriod);

		long nextCheck = Math.max(startTime + (updateDelay * 1000), lastUpdateTimestamp + (checkInterval * 1000));
		long now = System.currentTimeMillis();

		return Math.max(0, nextCheck - now);
	}

	/**
	 * Query for updates, download them and trigger installation.
	 */
	final void checkForUpdates() {
		// Returns before any network call and leaves both the health flag and the last-check time
		// unchanged.
		if (!hasCredentials()) {
			logger.debug("Credentials not configured yet, cannot check for updates");
			return;
		}

		logger.info("Looking for software updates.");
		try {
			String ticket = UpdateHelper.requestTicket(containerApi);
			Map<String, ComponentInfo> components = UpdateHelper.indexComponentsByName(containerApi);
			AvailableUpdatesResponse updateResult = updateClient.queryUpdates(jaxbContext, ticket, components);
			List<FileEntry> updateFiles = UpdateHelper.toUpdateFiles(updateResult, components);
			// The file list is stored before the mail or download branch, so it reflects the
			// latest query even when no install follows.
			updateStore.setUpdateFiles(updateFiles);

			setHealthy(true);
			// This is written only after the query succeeded. A failed check keeps the old value,
			// which computeInitialDelay reads on the next start.
			containerApi.setValue(Setting.updateCheckLastCheck, System.currentTimeMillis());

			if (updateFiles.isEmpty()) {
				logger.info("No updates available.");
				return;
			}

			// With auto-install off, the admins get the template 5 mail on every check that finds
			// updates, and nothing is downloaded. updateAutoinstall must be non-null.
			if (!containerApi.getValue(Setting.updateAutoinstall)) {
				mailer.sendTemplate5Mail();
				return;
			}

			// Runs before any download, so the saved update info exists even if a download then
			// fails.
			reportUpdateInfo(updateResult);

			List<String> fileNames = new ArrayList<String>();
			File tempDir = UpdateHelper.createTempDir();
			// All files go into one fresh temp dir in list order. The first failing download
			// throws out of the loop, so no installer starts and the check is marked unhealthy.
			for (FileEntry updateFile : updateFiles) {
				UpdateHelper.downloadUpdate(tempDir, updateFile, updateClient);
				fileNames.add(updateFile.relativePath);
			}

			startInstaller(tempDir, fileNames);
			setHealthy(true);
		} catch (Exception ex) {
			logger.error("Update task failed", ex);
			setHealthy(false);
		} catch (LinkageError ex) {
			// DLL error
			logger.error("Error calling DLL, update task failed", ex);
			// LinkageError is an Error, not an Exception, so it needs its own catch. Any other
			// Error escapes run and ends the Timer thread, which stops all later checks.
			setHealthy(false);
		}
	}

	private boolean hasCredentials() {
		String vendor = containerApi.getValue(Setting.accountLogin);
		String account = containerApi.getValue(Setting.userLogin);
		String password = containerApi.getValue(Setting.userPassword);
		// isNotBlank rejects null, empty and whitespace-only values, so all three settings need
		// visible text.
		return StringUtils.isNotBlank(vendor) && StringUtils.isNotBlank(account) && StringUtils.isNotBlank(password);
	}

	private void reportUpdateInfo(AvailableUpdatesResponse updateResult) {
		Set<UpdateInfo> updateInfo = new HashSet<UpdateInfo>();
		for (UpdateEntity component : updateResult.entities) {
			List<Update> updates = component.updates;
			if (updates.isEmpty()) {
				continue;
			}
			// The last entry of each entity's update list is taken as its target level, and
			// entities without updates are skipped.
			Update last = updates.get(updates.size() - 1);
			UpdateInfo info = new UpdateInfo();
			info.componentName = component.name;
			info.currentLevel = component.level;
			info.targetLevel = last.to;
			updateInfo.add(info);
		}
		ComponentsUpdateInfo updateData = new ComponentsUpdateInfo();
		updateData.from = new Date(System.currentTimeMillis());
		updateData.updateInfo = updateInfo;
		UpdateHelper.saveUpdateInfo(updateData, containerApi, jaxbContext);
	}

	/**
	 * Runs <tempDir>/UpdateExecutor.exe /SILENT /EXECUTE followed by each FileEntry.relativePath. The
	 * process is started and not waited for.
	 */
	private void startInstaller(File tempDir, List<String> updateFiles) {
		if (updateFiles.isEmpty()) {
			return;
		}
		String installerPath = copyInstaller(tempDir);

		// For files a and b, the command is installer path, /SILENT, /EXECUTE, a, b. Each name is
		// its own argument, with no shell in between.
		List<String> command = new ArrayList<String>(3 + updateFiles.size());
		command.add(installerPath);
		command.add("/SILENT");
		command.add("/EXECUTE");
		command.addAll(updateFiles);
		try {
			logger.info("Starting '{}' with {}", INSTALLER_NAME, updateFiles);
			Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
		} catch (Exception ex) {
			throw new ConnectorException("Starting update installer failed.", ex);
		}
	}

	private String copyInstaller(File targetDir) {
		try {
			InputStream is = null;
			OutputStream os = null;
			try {
				// The installer comes from a setup directory resolved relative to this class. It
				// is copied into the temp dir next to the downloads, and startInstaller executes
				// that copy.
				File sourceDir = ClassPathLocator.resolveDirectory("setup", UpdateController.class);
				File sourceFile = new File(sourceDir, INSTALLER_NAME);
				if (!sourceFile.exists()) {
					logger.error("Update installer not present.");
					throw new ConnectorException("Missing UpdateInstaller.");
				}

				File targetFile = new File(targetDir, INSTALLER_NAME);
				is = new FileInputStream(sourceFile);
				os = new FileOutputStream(targetFile);

				byte[] buf = new byte[1024];
				int count;
				// Copies in 1024-byte chunks until read signals end of stream with -1.
				while ((count = is.read(buf)) > 0) {
					os.write(buf, 0, count);
				}
				return targetFile.getAbsolutePath();
			} finally {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			}
		} catch (Throwable t) {
			// Checked IOExceptions leave unchanged and reach the catch of Exception in
			// checkForUpdates, which marks the check unhealthy.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Wirft die übergebene Exception unverändert weiter, auch wenn sie geprüft ist.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown as is; the declared return
		// type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
