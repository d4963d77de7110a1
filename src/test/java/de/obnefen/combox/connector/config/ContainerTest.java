/*
 * Checks the Container's start-up, settings storage, proxy authentication, usage-period expiry,
 * plugin jar scanning and message lookup. Each test builds a fresh Container and starts it on the
 * JUnit temp directory, passed as both directory arguments, so any connector.properties it reads
 * or writes lives there. The plugins in TestPlugins write into a static call list that survives
 * between tests. setUp therefore empties that list before each test, so assertions on it only see
 * calls made by the current container.
 */
package de.obnefen.combox.connector.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obnefen.combox.connector.ComponentInfo;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.StatusCode;
import de.obnefen.combox.log.HeapLogger;
import de.obnefen.combox.support.Brand;

class ContainerTest {
	/**
	 * JUnit creates a new directory for each test, so one test's properties file never leaks into
	 * the next.
	 */
	@TempDir
	Path dir;
	Container container;

	@BeforeEach
	void setUp() {
		// calls is static, so without this an earlier test's init or shutdown records could
		// satisfy this test's assertions.
		TestPlugins.calls.clear();
		container = new Container();
	}

	@Test
	void startsPluginsInPriorityOrderAndFirstRegistrationWins() {
		container.start(dir.toFile(), dir.toFile(), true);
		// The directory starts empty, so the file can only exist because start created it.
		assertTrue(new File(dir.toFile(), "connector.properties").exists(), "created from the setup file");
		// With no stored value the proxy type reads back as "direct".
		assertEquals("direct", container.getValue(Setting.proxyType));
		// other plugins change settings while they start, so settingsChanged calls may come between
		assertEquals(java.util.List.of("init Early", "init Late"),
				TestPlugins.calls.stream().filter(c -> c.startsWith("init ")).collect(java.util.stream.Collectors.toList()));
		// afterInitialization is called only after the inits, here recorded for Late.
		assertTrue(TestPlugins.calls.contains("after Late"));
		// Both plugins register themselves as Runnable. Early has priority 10, so it is
		// initialized first, and getService returns its instance rather than Late's.
		assertTrue(container.getService(Runnable.class) instanceof TestPlugins.Early);
		// a logger given its own level still writes to the root's appenders
		assertFalse(((org.apache.logging.log4j.core.LoggerContext) org.apache.logging.log4j.LogManager.getContext(false)).getConfiguration()
				.getLoggerConfig(HeapLogger.class.getName()).getAppenders().isEmpty());

		// triggerShutdown(false) only marks a shutdown, not a restart, as required. The plugins'
		// shutdown methods run in the following shutdown call.
		container.triggerShutdown(false);
		assertTrue(container.isShutdownRequired());
		assertFalse(container.isRestartRequired());
		container.shutdown(false);
		assertTrue(TestPlugins.calls.contains("shutdown Early") && TestPlugins.calls.contains("shutdown Late"));
	}

	@Test
	void secretSettingIsStoredEncryptedAndPluginsAreToldOnTheirOwnThread() throws Exception {
		container.start(dir.toFile(), dir.toFile(), true);
		container.setValue(Setting.userPassword, "geheim");
		// setValue writes straight through to the file, so it can be read right after the call.
		String stored = Files.readString(dir.resolve("connector.properties"));
		// The stored line must start with the asserted prefix. The whole file is the failure
		// message, so a failing run shows what was written.
		assertTrue(stored.contains("connector.user.password=v6_"), stored);
		assertFalse(stored.contains("geheim"));

		// A second container on the same directory must turn the encrypted value back into the
		// plain text.
		Container restarted = new Container();
		restarted.start(dir.toFile(), dir.toFile(), false);
		assertEquals("geheim", restarted.getValue(Setting.userPassword));

		// settingsChanged arrives on another thread. The loop polls up to 50 times at 100 ms,
		// about five seconds, and stops as soon as the record appears. The expected record is
		// "settings Early " followed by the thread name, so it also checks that the thread is
		// named settingsChanged.
		for (int i = 0; i < 50 && !TestPlugins.calls.contains("settings Early settingsChanged"); i++) {
			Thread.sleep(100);
		}
		assertTrue(TestPlugins.calls.contains("settings Early settingsChanged"), TestPlugins.calls.toString());
	}

	@Test
	void proxyCredentialsGoToTheProxyOnly() throws Exception {
		container.start(dir.toFile(), dir.toFile(), true);
		// Setting proxy credentials makes the container answer the JVM-wide Authenticator. A PROXY
		// request gets the stored user, while a SERVER request for the target host gets null.
		container.setValue(Setting.proxyUser, "anna");
		container.setValue(Setting.proxyPassword, "geheim");
		java.net.URL url = new java.net.URL("http://dms.example.org/dms");
		java.net.PasswordAuthentication proxy = java.net.Authenticator.requestPasswordAuthentication("proxy.example.org", null, 3128,
				"http", "proxy", "basic", url, java.net.Authenticator.RequestorType.PROXY);
		assertEquals("anna", proxy.getUserName());
		assertNull(java.net.Authenticator.requestPasswordAuthentication("dms.example.org", null, 80, "http", "dms", "basic", url,
				java.net.Authenticator.RequestorType.SERVER));
	}

	@Test
	void usagePeriodIsAnErrorWithoutTimeAndWarnsBeforeItEnds() {
		container.start(dir.toFile(), dir.toFile(), false);
		// The cast is needed to reach refresh and isExpired.
		ExpiryManager expiry = (ExpiryManager) container.getEnvironment().getExpiry();
		// No end time has been stored yet, and that alone gives ERROR.
		assertEquals(StatusCode.ERROR, expiry.getExpiryStatus().getStatus());

		// dmsCed is in seconds and is turned into milliseconds. With 600 s, for example, the end
		// time set below lies 300 s ahead, inside the warning window.
		long interval = container.getValue(Setting.dmsCed) * 1000L;
		container.applyValue(Setting.dmsCet, String.valueOf(System.currentTimeMillis() + interval / 2), false);
		// The status is re-evaluated from the stored end time before it is read.
		expiry.refresh();
		Result2 status = expiry.getExpiryStatus();
		assertEquals(StatusCode.WARNING, status.getStatus());
		assertTrue(status.getMessage().startsWith("The usage period ends at"), status.getMessage());

		// An end time one second in the past counts as expired.
		container.applyValue(Setting.dmsCet, String.valueOf(System.currentTimeMillis() - 1000), false);
		expiry.refresh();
		assertTrue(expiry.isExpired());
		assertEquals(StatusCode.ERROR, expiry.getExpiryStatus().getStatus());
	}

	@Test
	void jarsWithManifestEntriesAreComponents() throws Exception {
		File plugins = new File(dir.toFile(), "plugins");
		plugins.mkdirs();
		// Three jars are set up: good.jar carries title, version and Update-Level, plain.jar only
		// a manifest version, and bare.jar is a zip with no manifest at all.
		File good = writeJar(new File(plugins, "good.jar"), true);
		writeJar(new File(plugins, "plain.jar"), false);
		java.util.zip.ZipOutputStream bare = new java.util.zip.ZipOutputStream(new FileOutputStream(new File(plugins, "bare.jar")));
		bare.putNextEntry(new java.util.zip.ZipEntry("a.txt"));
		bare.close();
		container.start(dir.toFile(), dir.toFile(), true);

		// Only jars whose manifest has the entries become components, so neither the plain nor the
		// bare jar is listed.
		assertTrue(container.getPluginBundles().stream().noneMatch(c -> c.name.equals("plain") || c.name.equals("bare")));
		// The component is found by its jar file; get() fails the test if good.jar was not picked
		// up.
		ComponentInfo component = container.getPluginBundles().stream().filter(c -> c.jar.equals(good)).findFirst().get();
		assertEquals("Good Plugin", component.name);
		assertEquals("2.1", component.version);
		// The Update-Level text "7" is read as the int 7.
		assertEquals(7, component.updateLevel);
		// The hash is taken over the jar file's bytes as written.
		assertEquals(DigestUtils.sha256Hex(Files.readAllBytes(good.toPath())), component.sha256);
	}

	@Test
	void messagesAreFormattedAndUnknownKeysFallBackToTheirLastPart() {
		// The argument "noon" fills the message's placeholder.
		assertEquals("The usage period ends at noon.", container.getMessage(Locale.ENGLISH, "component.status.EXPIRY_TIME_AT", "noon"));
		// An unknown key returns the text after its last dot, here "missingKey".
		assertEquals("missingKey", container.getMessage(Locale.GERMAN, "some.missingKey"));
		assertEquals("MINI", container.getMessage(Locale.ENGLISH, "brand." + Brand.MINI.user24Code()));
	}

	/**
	 * Writes a jar that holds nothing but the manifest, with the three component entries only when
	 * withEntries is true.
	 */
	private static File writeJar(File file, boolean withEntries) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		if (withEntries) {
			manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_TITLE, "Good Plugin");
			manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "2.1");
			manifest.getMainAttributes().put(new Attributes.Name("Update-Level"), "7");
		}
		// JarOutputStream writes the manifest on creation, so closing at once still leaves a valid
		// jar.
		new JarOutputStream(new FileOutputStream(file), manifest).close();
		return file;
	}
}
