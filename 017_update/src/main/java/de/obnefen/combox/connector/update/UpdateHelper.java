package de.obnefen.combox.connector.update;

import de.obnefen.combox.support.Validate;
import de.obnefen.combox.connector.ComponentInfo;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.api.FileEntry;
import de.obnefen.combox.connector.update.message.AvailableUpdatesResponse;
import de.obnefen.combox.connector.update.message.AvailableUpdatesResponse.Update;
import de.obnefen.combox.connector.update.message.AvailableUpdatesResponse.UpdateEntity;
import de.obnefen.combox.connector.update.message.ComponentsUpdateInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import lombok.SneakyThrows;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for updates.
 */
public abstract class UpdateHelper {

	private static Logger logger = LoggerFactory.getLogger(UpdateHelper.class);
	/**
	 * Prefix for temp update dir for some download files.
	 */
	private static final String updateDirPrefix = "connectorUpdate";

	/**
	 * Secure update library used for ticket requests and decoding.
	 */
	private static final SecureUpdateLibrary library = new SecureUpdateLibrary();

	/**
	 * Converts the service response update information to internal update
	 * information and joins already stored component info.
	 * 
	 * @param update
	 *            Service response data
	 * @param componentsByName
	 *            Local component data objects
	 * @return Internal update files data
	 */
	static List<FileEntry> toUpdateFiles(AvailableUpdatesResponse update,
			Map<String, ComponentInfo> componentsByName) {
		// Always returns a non-null list: a null response gives an empty one, and each Update of
		// every entity becomes one FileEntry, in response order.
		List<FileEntry> updateFiles = new ArrayList<>();
		if (update == null) {
			return updateFiles;
		}
		for (UpdateEntity updateEntity : update.entities) {
			for (Update item : updateEntity.updates) {
				FileEntry updateFile = new FileEntry();
				updateFile.relativePath = item.fileName;
				updateFile.key = item.key;
				updateFile.md5 = item.md5;
				updateFile.location = item.uri;
				updateFile.version = item.to;
				updateFile.fileSize = item.size;
				// The component is null when no local component carries the entity's name; the
				// file is still added.
				updateFile.component = componentsByName.get(updateEntity.name);
				updateFiles.add(updateFile);
			}
		}
		return updateFiles;
	}

	/**
	 * Index all components by name.
	 * 
	 * @param container
	 *            Service container
	 * @return Map with all available well known components.
	 */
	static Map<String, ComponentInfo> indexComponentsByName(
			ConnectorContext container) {
		Map<String, ComponentInfo> componentsByName = new HashMap<>();
		for (ComponentInfo comp : container.getPluginBundles()) {
			// A duplicate component name replaces the earlier entry, so the last one wins.
			componentsByName.put(comp.name, comp);
		}
		return componentsByName;
	}

	/**
	 * Create a new random temporary directory.
	 * 
	 * @return New temporary directory.
	 * @throws IOException
	 *             Thrown on failure.
	 */
	static File createTempDir() throws IOException {
		File tmpDir = new File(System.getProperty("java.io.tmpdir"));
		File dir = null;

		// Try max 9 times.
		final int maxAttempts = 9;
		// Up to 9 random names are tried. The loop ends only once a name did not exist and mkdirs
		// succeeded, so an existing directory is never reused.
		int attempt = 0;
		do {
			attempt++;
			if (attempt > maxAttempts) {
				throw new IOException(
						"Creation of unique temporary update directory failed after "
								+ maxAttempts + " attempts.");
			}
			String dirName = UUID.randomUUID().toString();
			// The prefix makes these directories recognisable inside the shared system temp
			// directory.
			dir = new File(tmpDir, updateDirPrefix + dirName);
		} while (dir.exists() || !dir.mkdirs());

		return dir;
	}

	/**
	 * Request a download-ticket and appropriate organization data.
	 * 
	 * @param container
	 *            Connector service container.
	 * @return Ticket for download request.
	 */
	@SneakyThrows
	static String requestTicket(ConnectorContext container) {
		// Blank credentials or organization id fail at once, before any proxy is tried.
		Validate.requireNotNull(container, "ContainerApi");
		String username = container.getValue(Setting.userLogin);
		String password = container.getValue(Setting.userPassword);
		String organizationId = container.getValue(Setting.accountLogin);
		if (StringUtils.isBlank(username) || StringUtils.isBlank(password)
				|| StringUtils.isBlank(organizationId)) {
			throw new ConnectorException("Missing credentials");
		}

		String proxyUsername = container.getValue(Setting.proxyUser);
		String proxyPassword = container.getValue(Setting.proxyPassword);

		String url = container.getValue(Setting.updateTicketUrl);
		// Try each proxy resolved for the URL, keeping host name and port
		// for the log message.
		List<Proxy> proxyList = ProxyResolver.selectProxies(URI.create(url));
		Exception lastException = null;
		for (Proxy proxy : proxyList) {
			String proxyHostname = null;
			String proxyPort = null;
			// A direct proxy has no InetSocketAddress, so host and port stay null and the library
			// gets no proxy host.
			if (proxy.address() instanceof InetSocketAddress) {
				InetSocketAddress inet = (InetSocketAddress) proxy.address();
				proxyHostname = inet.getHostName();
				proxyPort = Integer.toString(inet.getPort());
			}
			try {
				logger.debug("Requesting ticket for update via '{}', "
						+ "using proxy {}:{}", url, proxyHostname, proxyPort);
				return library.getTicketInfo(url, username, password,
						organizationId, proxyHostname, proxyPort,
						proxyUsername, proxyPassword);

			} catch (Exception ex) {
				logger.error("Ticket request failed", ex);
				// Only the latest failure becomes the cause. If the proxy list is empty, the
				// UpdateException has a null cause.
				lastException = ex;
			}
		}
		// All proxies failed - so wrap the last captured exception.
		throw new UpdateException("Ticket request failed", lastException);
	}

	/**
	 * Download an update file.
	 * 
	 * @param tmpDir
	 *            Temporary directory.
	 * @param updateFile
	 *            Update file to download.
	 * @param client
	 *            The update client
	 * @return Downloaded file.
	 */
	static File downloadUpdate(File tmpDir, FileEntry updateFile,
			UpdateClient client) {
		Validate.requireNotNull(tmpDir, "TmpDir");
		Validate.requireNotNull(updateFile, "UpdateFile");
		Validate.requireNotNull(client, "UpdateClient");

		logger.debug("Trying to download file '{}' into directory '{}'",
				updateFile.relativePath, tmpDir.getAbsolutePath());
		File downloadedFile = client.downloadFile(tmpDir, updateFile);
		logger.debug("-> File downloaded '{}'", downloadedFile.getAbsolutePath());
		// The target name is checked before decoding, so a file name pointing outside tmpDir fails
		// before anything is written.
		File destFile = resolveInDirectory(tmpDir, updateFile.relativePath);

		logger.debug("Trying to decode downloaded file '{}' into directory '{}'",
				downloadedFile.getName(), destFile.getAbsolutePath());
		// Use the update library to decode the downloaded file.
		decodeFile(downloadedFile, destFile, updateFile.key);
		logger.debug("-> File decoded into '{}'", destFile);

		// The checksum covers the decoded file, not the downloaded one.
		verifyChecksum(destFile, updateFile.md5);
		logger.debug("Checksum OK for '{}'", destFile);

		// The download file is not required any longer.
		boolean deleted = downloadedFile.delete();
		if (!deleted) {
			logger.error("Could not delete file '{}'",
					downloadedFile.getAbsolutePath());
		}

		return destFile;
	}

	/**
	 * Stores the marshalled update info into the container configuration.
	 * <p>
	 * See also {@link #loadUpdateInfo(ConnectorContext, JAXBContext)}
	 * </p>
	 * 
	 * @param updateInfo
	 *            Update info of application update.
	 * @param container
	 *            Connector service container.
	 * @param jaxbContext
	 *            Marshalling context.
	 */
	static void saveUpdateInfo(ComponentsUpdateInfo updateInfo,
			ConnectorContext container, JAXBContext jaxbContext) {
		try {
			StringWriter sr = new StringWriter();
			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.marshal(updateInfo, sr);
			// Overwrites any previously stored update info. A marshalling failure is only logged,
			// so the old value stays in place.
			container.setValue(Setting.updateComponentUpdateLevels, sr.toString());
		} catch (JAXBException ex) {
			logger.error("Error saving update info", ex);
		}
	}

	/**
	 * Restore marshalled update info from container configuration.
	 * <p>
	 * For more details see
	 * {@linkplain UpdateHelper#saveUpdateInfo(ComponentsUpdateInfo, ConnectorContext, JAXBContext)}
	 * </p>
	 * 
	 * @param container
	 *            Connector service container.
	 * @param jaxbContext
	 *            Unmarshalling context.
	 * @return update info of due updated application.
	 */
	static ComponentsUpdateInfo loadUpdateInfo(ConnectorContext container,
			JAXBContext jaxbContext) {
		String save = container.getValue(Setting.updateComponentUpdateLevels);
		if (save == null) {
			return null;
		}
		try {
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			ComponentsUpdateInfo updateInfo = (ComponentsUpdateInfo) unmarshaller
					.unmarshal(new StringReader(save));
			// clear entry after a successful unmarshalling
			container.setValue(Setting.updateComponentUpdateLevels, null);
			// An info with no entries is treated the same as no info.
			if (updateInfo == null || updateInfo.updateInfo.isEmpty()) {
				return null;
			}

			return updateInfo;
		} catch (JAXBException ex) {
			logger.error("Could not evalute software update flag", ex);
		}

		return null;
	}

	/**
	 * Use the update library to decode a file from sourceFile to destFile
	 * using the key keyData.
	 * 
	 * @param sourceFile
	 *            Source file containing encoded data.
	 * @param destFile
	 *            Destination file to contain the decoded data.
	 * @param keyData
	 *            Decoding key.
	 */
	@SneakyThrows
	private static void decodeFile(File sourceFile, File destFile,
			String keyData) {
		try {
			library.decodeFile(sourceFile.getAbsolutePath(),
					destFile.getAbsolutePath(), keyData);
		} catch (Throwable ex) {
			logger.error("Ticket request failed.", ex);
			throw new UpdateException("Decoding '"
					+ sourceFile.getAbsolutePath() + "' failed.", ex);
		}
	}

	/**
	 * Resolves the given file name within the given directory.
	 * 
	 * @param dir
	 *            Base directory.
	 * @param fileName
	 *            File name relative to the directory.
	 * @return File located inside the directory.
	 */
	@SneakyThrows
	private static File resolveInDirectory(File dir, String fileName) {
		File file = new File(dir, fileName);
		// The separator is appended so a sibling path sharing the prefix is rejected: "/tmp/a"
		// must not accept "/tmp/ab/x". A name of "" or "." resolves to the directory itself and is
		// rejected too.
		String dirPath = dir.getCanonicalPath() + File.separator;
		// Canonical paths resolve ".." and symbolic links before the comparison.
		if (!file.getCanonicalPath().startsWith(dirPath)) {
			throw new IOException("File name '" + fileName
					+ "' resolves outside of directory '"
					+ dir.getAbsolutePath() + "'.");
		}
		return file;
	}

	/**
	 * Verifies the MD5 checksum of the given decoded file.
	 * 
	 * @param file
	 *            Decoded file.
	 * @param md5
	 *            Expected MD5.
	 */
	@SneakyThrows
	private static void verifyChecksum(File file, String md5) {
		if (!file.exists()) {
			throw new IOException("Decoded file '" + file.getAbsolutePath()
					+ "' does not exists.");
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// The expected value is compared case-sensitively with DigestUtils' lowercase hex
			// digest.
			if (!md5.equals(DigestUtils.md5Hex(fis))) {
				throw new FileNotFoundException("Checksum for '"
						+ file.getAbsolutePath() + "' mismatch. Expected ");
			}
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}
}
