package de.obnefen.combox.connector.update;

import de.obnefen.combox.connector.ComponentInfo;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.api.FileEntry;
import de.obnefen.combox.connector.update.message.AvailableUpdatesResponse;
import de.obnefen.combox.support.Validate;
import de.obnefen.combox.util.UrlEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.transform.sax.SAXSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Class to perform access to the remote service
 */
public class UpdateClient {
	/* Logging */
	private Logger logger = LoggerFactory.getLogger(getClass());

	private ConnectorContext containerApi;

	/** Offene Verbindungen, die in einem anderen Thread geschlossen werden können */
	private Map<Integer, HttpURLConnection> openConnections = new ConcurrentHashMap<Integer, HttpURLConnection>();

	/**
	 * Konstruktor
	 * 
	 * @param containerApi
	 *            containerApi
	 */
	UpdateClient(ConnectorContext containerApi) {
		Validate.requireNotNull(containerApi, "ContainerApi");
		this.containerApi = containerApi;
	}

	/**
	 * Führt eine XML-Abfrage beim Update-Server nach verfügbaren Updates durch.
	 * 
	 * @param ctx
	 *            JAXB-Kontext
	 * @param ticket
	 *            ticket
	 * @param components
	 *            components
	 * @return die verfügbaren Updates
	 */
	AvailableUpdatesResponse queryUpdates(JAXBContext ctx, String ticket,
			Map<String, de.obnefen.combox.connector.ComponentInfo> components) {
		// Builds the query URL, then reads the XML answer through UpdateResponseFilter and
		// unmarshals it. While open, the connection stays in openConnections, so disconnectAll can
		// abort it from another thread. The finally block unregisters and disconnects it on every
		// path, and any failure is rethrown unchanged through sneakyThrow.
		try {
			HttpURLConnection connection = null;
			try {
				// Verbindung aufbauen
				String url = buildQueryUrl(ticket, components);

				logger.debug("Querying update info from '{}'", url);

				connection = openConnection(url);
				// The connection is keyed by hashCode, and the finally block removes it by the
				// same key.
				openConnections.put(connection.hashCode(), connection);
				connection.connect();

				AvailableUpdatesResponse receivedInformation;

				XMLReader localXMLReader = XMLReaderFactory.createXMLReader();
				// Externe Entitäten werden nicht aufgelöst
				localXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				localXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				final UpdateResponseFilter filter = new UpdateResponseFilter(this);
				filter.setParent(localXMLReader);

				SAXSource source = new SAXSource(filter, new InputSource(connection.getInputStream()));
				receivedInformation = (AvailableUpdatesResponse) ctx.createUnmarshaller().unmarshal(source);

				// The answer is marshalled back to text only for debug output, which costs a
				// second pass over the data.
				if (logger.isDebugEnabled()) {
					StringWriter writer = new StringWriter();
					ctx.createMarshaller().marshal(receivedInformation, writer);
					logger.debug("Received software updates: {}", writer.toString());
				}

				return receivedInformation;

			} finally {
				if (connection != null) {
					openConnections.remove(connection.hashCode());
					connection.disconnect();
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Lädt die Datei in das angegebene Verzeichnis unter dem Namen &lt;fileName&gt;.bin.
	 * 
	 * @param dir
	 *            Zielverzeichnis
	 * @param up
	 *            Information zur Datei auf dem Update-Server
	 * @return die rohe Datei
	 */
	File downloadFile(File dir, FileEntry up) {
		// Downloads into dir/<fileName>.bin. Names whose canonical path leaves dir are rejected
		// before any connection is opened.
		try {
			File compressedFile = new File(dir, up.relativePath + ".bin");
			// Example: fileName "../x" resolves to the parent of dir, so the prefix test fails and
			// ConnectorException is thrown.
			if (!compressedFile.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath())) {
				throw new ConnectorException("Invalid update file name '" + up.relativePath + "'.");
			}

			HttpURLConnection connection = null;
			ReadableByteChannel rbc = null;
			FileOutputStream fos = null;
			FileChannel fc = null;
			try {
				/* Open the connection [has already a timeout] */
				logger.debug("Trying to connect to {}", up.location);
				connection = openConnection(up.location);
				openConnections.put(connection.hashCode(), connection);
				connection.connect();

				logger.debug("Connection established. Downloading file '{}' ...", compressedFile.getAbsolutePath());
				rbc = Channels.newChannel(connection.getInputStream());
				fos = new FileOutputStream(compressedFile);
				fc = fos.getChannel();
				// Copies at most up.fileSize bytes, starting at file position 0. A shorter stream
				// yields a shorter file.
				fc.transferFrom(rbc, 0, up.fileSize);

				return compressedFile;

			} finally {
				/* Clean up data connections */
				if (rbc != null) {
					rbc.close();
				}
				if (fc != null) {
					fc.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (connection != null) {
					openConnections.remove(connection.hashCode());
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Close all open connections
	 */
	void disconnectAll() {
		// Iterates over a copy, so removals made by queryUpdates or downloadFile in their finally
		// blocks cannot disturb the loop.
		if (openConnections != null) {
			HashMap<Integer, HttpURLConnection> copy = new HashMap<Integer, HttpURLConnection>(openConnections);
			for (HttpURLConnection each : copy.values()) {
				each.disconnect();
			}
		}
	}

	/**
	 * Erzeugt die URL für die Anfrage beim Updateserver.
	 * 
	 * @param ticket
	 *            Das Ticket, um sich am Updateserver zu authentifizieren.
	 * @param components
	 *            Die aktuell installierten/genutzten Komponenten des Servers
	 * @return die URL für den Aufruf der Update-Info.
	 */
	private String buildQueryUrl(String ticket, Map<String, ComponentInfo> components) {
		// Example with ticket T, one component "core" at level 3 and beta off:
		// <server>?service=COMbox-connector-update&ticket=T&entity=core;3&account=<vendor>&user=<account>&beta=0&all=0.
		// The ticket is appended without encoding.
		StringBuilder url = new StringBuilder();
		url.append(containerApi.getValue(Setting.updateSecureUpdatesUrl));
		url.append("?service=COMbox-connector-update");
		url.append("&ticket=").append(ticket);

		// Anhängen der installierten/benutzten Komponenten.
		for (ComponentInfo each : components.values()) {
			appendEntityParams(url, each);
		}

		// Hinzufügen des aktuellen Vendor und Accounts Kennzeichnung
		String vendor = containerApi.getValue(Setting.accountLogin);
		// The vendor goes into the "account" parameter and the account into "user"; the parameter
		// names differ from the config keys.
		url.append("&account=").append(UrlEncoder.encode(vendor));
		String account = containerApi.getValue(Setting.userLogin);
		url.append("&user=").append(UrlEncoder.encode(account));

		// Nur Releases oder auch BetaReleases
		Boolean beta = containerApi.getValue(Setting.updateBetaVersion);
		// updateBetaVersion must be set, because unboxing null throws NullPointerException.
		url.append("&beta=").append(beta ? '1' : '0');

		url.append("&all=").append('0');

		return url.toString();
	}

	/**
	 * Hängt einen Komponenten-Parameter ("&entity=...") an die URL an.
	 * 
	 * @param url
	 *            Die URL
	 * @param each
	 *            Die Komponente
	 */
	private void appendEntityParams(StringBuilder url, ComponentInfo each) {

		// Anhängen der Komponenten in der Form &entity=componentName;currentLevel
		url.append("&entity=");
		url.append(UrlEncoder.encode(each.name));
		url.append(";");
		// A component without an update level is sent as level 0.
		url.append(each.updateLevel != null ? each.updateLevel : 0);
	}

	/**
	 * Öffnet eine HTTP-GET-Verbindung mit den konfigurierten Timeouts.
	 * 
	 * @param url
	 *            url
	 * @return die verbindung
	 * 
	 */
	private HttpURLConnection openConnection(String url) {
		// Timeouts are the configured seconds plus updateConnectionNetworkLatency, in milliseconds. Example:
		// a read timeout of 30 and a buffer of 5 give 35000 ms. All three settings must be
		// non-null, since the sums unbox them. A URL that does not yield an HttpURLConnection,
		// such as file:, throws ConnectorException.
		URLConnection connection;
		try {
			connection = new URI(url).toURL().openConnection();
			if (connection instanceof HttpURLConnection) {
				Integer readTimeoutSeconds = containerApi.getValue(Setting.updateConnectionReadTimeout);
				Integer connectTimeoutSeconds = containerApi.getValue(Setting.updateConnectionConnectTimeout);
				Integer httpClientTimeOutBuffer = containerApi.getValue(Setting.updateConnectionNetworkLatency);
				Integer readTimeoutSecondsWithBuffer = readTimeoutSeconds + httpClientTimeOutBuffer;
				Integer connectTimeoutSecondsWithBuffer = connectTimeoutSeconds + httpClientTimeOutBuffer;
				HttpURLConnection httpConnection = (HttpURLConnection) connection;
				httpConnection.setRequestMethod("GET");
				httpConnection.setConnectTimeout(toMillis(connectTimeoutSecondsWithBuffer));
				httpConnection.setReadTimeout(toMillis(readTimeoutSecondsWithBuffer));
				httpConnection.setDoOutput(Boolean.TRUE);
				connection = httpConnection;
			} else {
				throw new ConnectorException("Could not create httpUrlConnection.");
			}
			return (HttpURLConnection) connection;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Null stays null. Values above 2147483 seconds overflow int when multiplied by 1000.
	 */
	private static Integer toMillis(Integer seconds) {
		return seconds == null ? null : Integer.valueOf(seconds * 1000);
	}

	/**
	 * Wirft die übergebene Exception unverändert weiter, auch wenn sie geprüft ist.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original exception propagates without being declared.
		// The RuntimeException return type only lets callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}
}
