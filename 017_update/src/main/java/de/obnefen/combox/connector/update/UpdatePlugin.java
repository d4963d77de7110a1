package de.obnefen.combox.connector.update;

import de.obnefen.combox.support.ClassPathLocator;
import de.obnefen.combox.connector.ComponentInfo;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.PluginPriority;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.StatusCode;
import de.obnefen.combox.connector.service.UpdateChecker;
import de.obnefen.combox.connector.api.FileEntry;
import de.obnefen.combox.connector.update.message.AvailableUpdatesResponse;
import de.obnefen.combox.connector.update.message.ComponentsUpdateInfo;
import de.obnefen.combox.connector.update.message.ComponentsUpdateInfo.UpdateInfo;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plugin that provides and downloads update files for the connector
 * components.
 */
@PluginPriority(priority = 1)
public class UpdatePlugin implements Plugin, UpdateChecker {

	private Logger logger = LoggerFactory.getLogger(getClass());
	private static final String[] nativeLibraries = { "cbupdate.dll",
			"COMboxUpdate.dll" };

	private ConnectorContext container;
	private JAXBContext jaxbContext;
	private UpdateFileStore fileStore;
	private UpdateCleanup cleanup;
	private UpdateController controller;
	private UpdateClient client;

	/**
	 * States if the update plugin is usable.
	 */
	private boolean initialized = false;

	@Override
	public Set<ServiceRegistration> init(ConnectorContext container) {
		// Any ConnectorException from the steps below leaves initialized false and registers no
		// service. Fields assigned before the failure keep their values.
		this.container = container;
		try {
			loadNativeLibraries();
			jaxbContext = createJaxbContext();
			fileStore = new UpdateFileStore();
			cleanup = new UpdateCleanup(container);
			controller = new UpdateController(container, jaxbContext,
					fileStore, cleanup);
			client = new UpdateClient(container);
			// Set only after every component above was created. afterInitialization and getStatus rely on
			// this.
			initialized = true;

			// Tell the connector to use this instance as update plugin.
			ServiceRegistration ei = new ServiceRegistration();
			ei.serviceInterface = UpdateChecker.class;
			ei.service = this;
			return Collections.singleton(ei);
		} catch (ConnectorException ex) {
			return Collections.emptySet();
		}
	}

	@Override
	public void afterInitialization() {
		if (!initialized) {
			return;
		}

		// The stored update info is cleared once it has been loaded.
		applyUpdateInfo();

		controller.startTimer();
	}

	@Override
	public void shutdown(boolean connected) {
		// These null checks are needed because shutdown can be called even when registration
		// failed partway.
		if (client != null) {
			client.disconnectAll();
		}
		if (controller != null) {
			controller.stopTimer(connected);
		}
	}

	@Override
	public void settingsChanged() {
	}

	@Override
	public void statusChanged() {
	}

	@Override
	public Result2 getStatus() {
		if (!initialized) {
			// An uninitialised plugin reports a WARNING rather than failing, typically because the
			// native libraries or the JAXB context could not be created.
			Locale locale = container.getValue(Setting.connectorLocale);
			String message = container.getMessage(locale,
					"component.status.UPDATE_ERROR");
			return new Result2(StatusCode.WARNING, message);
		}
		return controller.getStatus();
	}	

	@Override
	public List<FileEntry> getUpdates() {
		return fileStore.getUpdateFiles();
	}

	/**
	 * @exception ConnectorException
	 *                Thrown on error
	 */
	@Override
	public File downloadUpdate(String resourceUri) {
		try {
			FileEntry updateFile = null;
			// URIs must match exactly. The first matching file is used.
			for (FileEntry file : fileStore.updateFiles) {
				if (file.location.equals(resourceUri)) {
					updateFile = file;
					break;
				}
			}
			if (updateFile == null) {
				throw new IOException("Update file for resource uri '"
						+ resourceUri + "' does not exist");
			}
			// Every download gets its own fresh temporary directory, so files from separate
			// downloads never collide.
			File tmpDir = UpdateHelper.createTempDir();
			return UpdateHelper.downloadUpdate(tmpDir, updateFile, client);
		} catch (Exception ex) {
			String message = "Update file download failed: " + resourceUri;
			logger.error(message, ex);
			throw new ConnectorException(message, ex);
		}
	}

	/**
	 * Load native dll files into memory.
	 */
	private void loadNativeLibraries() {
		File tmpDir = ClassPathLocator.resolveDirectory("dll", UpdatePlugin.class);

		try {
			// Libraries are loaded in array order. The first failure aborts the rest.
			for (String libraryName : nativeLibraries) {
				System.load(tmpDir.getAbsolutePath() + File.separator + libraryName);
			}
		} catch (Throwable ex) {
			logger.error("Update library could not be loaded", ex);
			throw new ConnectorException("Update library could not be loaded",
					ex);
		}
	}

	/**
	 * Creates and initializes the JAXBContext.
	 * 
	 * @return JAXBContext for persisting complex data.
	 * @exception ConnectorException
	 *                Thrown on error
	 */
	private JAXBContext createJaxbContext() {
		// Create marshalling context.
		try {
			// Both message types must be bound here, because the same context is used for the
			// stored ComponentsUpdateInfo.
			return JAXBContext.newInstance(
					AvailableUpdatesResponse.class, 
					ComponentsUpdateInfo.class);
		} catch (JAXBException ex) {
			logger.error("JAXBContext could not be created", ex);
			throw new ConnectorException("JAXBContext could not be created", ex);
		}
	}
	
	/**
	 * Checks update info of due updated components for update level.
	 */
	private void applyUpdateInfo() {
		// Load update information.
		ComponentsUpdateInfo info = UpdateHelper.loadUpdateInfo(container,
				jaxbContext);
		if (info == null) {
			// Nothing to analyze.
			return;
		}
		Map<String, UpdateInfo> updateInfos = new HashMap<>();
		for (UpdateInfo updateInfo : info.updateInfo) {
			// A duplicate component name keeps the last entry.
			updateInfos.put(updateInfo.componentName, updateInfo);
		}

		Map<String, ComponentInfo> componentMap = UpdateHelper
				.indexComponentsByName(container);

		boolean finished = true;
		// Check update level of all known components.
		for (Entry<String, ComponentInfo> component : componentMap.entrySet()) {
			UpdateInfo updateInfo = updateInfos.get(component.getKey());
			// Components without update info do not affect the result.
			if (updateInfo == null) {
				// No update info available.
				continue;
			}
			Integer updateLevel = component.getValue().updateLevel;
			Integer targetLevel = updateInfo.targetLevel;
			// If update level is not a match, this indicates a failed update.
			if (updateLevel == null || !updateLevel.equals(targetLevel)) {
				logger.error(
						"Software update failed for component '{}': update level is {}, expected {}",
						component.getKey(), updateLevel, targetLevel);
				finished = false;
			}
		}

		// A single mismatch skips cleanup entirely.
		if (!finished) {
			return;
		}

		// Only cleanup after all components were updated
		if (cleanup != null) {
			cleanup.sendTemplate6Mail();
		}

		// Check for updated components which could not be added
		Set<String> updatedComponents = updateInfos.keySet();
		// This removes keys from updateInfos itself, leaving only names that have update info but
		// no local component.
		updatedComponents.removeAll(componentMap.keySet());
		if (!updatedComponents.isEmpty()) {
			logger.warn("Missing some updated components: {}",
					updatedComponents.toString());
		}
	}
}
