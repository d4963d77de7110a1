/*
 * Starts a real Container with the update plugin and watches its update timer through the update
 * server's query log, the container's stored settings, captured mails and downloaded files. Once
 * per class, the build script fills a dll folder, and an updates folder gets a CSV that offers
 * component Sample updates from level 3 to 4 and from 4 to 5. The update and licence server
 * scripts are then started, and each one's URL is read from its first output line. Each start
 * writes a manifest-only jar with the wanted Update-Level, adds settings to connector.properties
 * and starts the container with a LinkedPackageLoader as context class loader. stop shuts the
 * container down, waits for the timer thread, and resets Mails.sent and java.io.tmpdir.
 */
package de.obnefen.combox.connector.update;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.PluginPriority;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.StatusCode;
import de.obnefen.combox.connector.api.FileEntry;
import de.obnefen.combox.connector.api.TemplateConsumer;
import de.obnefen.combox.connector.config.Container;
import de.obnefen.combox.connector.service.UpdateChecker;
import de.obnefen.combox.connector.template.MessageTemplate;
import de.obnefen.combox.support.ClassPathLocator;

/**
 * The update plugin in a started container against the stand-ins of stubs/update: the update server
 * and the refusing licence server run as processes, the native library's stand-in is built into a
 * dll folder beside a link to the plugin's classes (as in the order client's test), and the
 * installed component is a jar with a manifest in the plugins folder.
 */
class UpdatePluginTest {
	/**
	 * Folder the build script fills once; every start copies its files into its own dll folder.
	 */
	static Path standIn;
	static Path updates;
	/**
	 * Log the update server writes its queries to; start deletes it, so queries() only shows
	 * requests made since the latest start.
	 */
	static Path queries;
	static Process updateServer;
	static Process licenceServer;
	static String updateUrl;
	static String licenceUrl;
	/**
	 * A fresh folder per test, holding plugins, connector.properties, tmp and the build folders.
	 */
	@TempDir
	Path dir;
	Container container;
	/**
	 * Counts starts within one test, so each start gets its own build0, build1 … folder.
	 */
	int starts;
	/**
	 * The JVM's temp folder as it was before the test, restored in stop because start redirects
	 * it.
	 */
	String tmpDir = System.getProperty("java.io.tmpdir");

	@BeforeAll
	static void startStandIns(@TempDir Path built) throws Exception {
		standIn = Files.createDirectories(built.resolve("dll"));
		Process p = new ProcessBuilder("bash", "stubs/update/build.sh", standIn.toString()).inheritIO().start();
		// A non-zero exit code from the build script fails the whole class here.
		assertEquals(0, p.waitFor(), "stubs/update/build.sh");
		updates = Files.createDirectories(built.resolve("updates"));
		queries = built.resolve("queries.log");
		// Two rows for component Sample, from level 3 to 4 and from 4 to 5, each naming its file.
		// A component at level 3 is offered both files and one at level 5 none, as
		// queryListsTheUpdatesOfTheInstalledComponentsAndNoUpdatesClearsTheList shows.
		Files.writeString(updates.resolve("updates.csv"), "Sample;3;4;online;0;k4;Sample-4.txt\nSample;4;5;online;0;k5;Sample-5.txt\n");
		Files.writeString(updates.resolve("Sample-4.txt"), "level 4\n");
		Files.writeString(updates.resolve("Sample-5.txt"), "level 5\n");
		// Port 0 lets the server pick a free port, which is why its URL must be read from its
		// output.
		updateServer = new ProcessBuilder("python3", "stubs/update/update_server.py", "--port", "0", "--folder", updates.toString(),
				"--log", queries.toString()).start();
		updateUrl = firstUrl(updateServer);
		licenceServer = new ProcessBuilder("python3", "stubs/update/licence_server.py", "--port", "0").start();
		licenceUrl = firstUrl(licenceServer);
	}

	static String firstUrl(Process p) throws Exception {
		// Blocks until the process prints its first line.
		String line = new BufferedReader(new InputStreamReader(p.getInputStream(), UTF_8)).readLine();
		return line.replaceAll(".*(http://[^,]+).*", "$1");
	}

	@AfterAll
	static void stopStandIns() {
		updateServer.destroy();
		licenceServer.destroy();
	}

	@AfterEach
	void stop() throws InterruptedException {
		// container stays null when a test fails before start has set it.
		if (container != null) {
			container.shutdown(false);
		}
		// The stopped timer ends after the check it runs, which still writes the settings into the test's folder.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("Software update timer")) {
				// Waits at most 10 s for each thread with that name.
				thread.join(10000);
			}
		}
		// With sent null, Mails registers no service in the next test's container.
		Mails.sent = null;
		System.setProperty("java.io.tmpdir", tmpDir);
	}

	/** Loads the plugin's own package from the link first, everything else from the test's loader. */
	static class LinkedPackageLoader extends URLClassLoader {
		LinkedPackageLoader(URL classes) {
			super(new URL[] { classes }, UpdatePluginTest.class.getClassLoader());
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// The trailing dot limits this to the plugin's package and its subpackages. For those,
			// findClass searches only the linked classes folder and skips the parent, so each
			// loader defines its own copy of the plugin's classes.
			if (name.startsWith(UpdatePlugin.class.getPackageName() + ".")) {
				// Holds the same per-name lock ClassLoader.loadClass uses, so two threads cannot
				// define one class twice in this loader.
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					try {
						return c != null ? c : findClass(name);
					} catch (ClassNotFoundException e) {
						// a test class of the package
					}
				}
			}
			// Classes outside the package, and package classes missing from the link, come from
			// the test's loader as usual.
			return super.loadClass(name, resolve);
		}
	}

	/** The e-mail service: records the templates while a test has set the list. */
	@PluginPriority(priority = -100)
	public static class Mails implements Plugin, TemplateConsumer {
		/**
		 * Set by tests and added to from the container's threads, hence volatile; tests assign a
		 * CopyOnWriteArrayList so adding and reading can overlap.
		 */
		static volatile List<MessageTemplate> sent;

		public Set<ServiceRegistration> init(ConnectorContext context) {
			// Registration depends on sent at init time. A test must set the list before start, or
			// no TemplateConsumer is offered.
			if (sent == null) {
				return Collections.emptySet();
			}
			ServiceRegistration registration = new ServiceRegistration();
			registration.serviceInterface = TemplateConsumer.class;
			registration.service = this;
			return Collections.singleton(registration);
		}

		public void accept(MessageTemplate template) {
			sent.add(template);
		}

		public void afterInitialization() { }
		public void settingsChanged() { }
		public void statusChanged() { }
		public void shutdown(boolean restart) { }
	}

	/** Starts a container with the component Sample at the level, the stand-ins and the settings. */
	private UpdateChecker start(int level, String... settings) throws Exception {
		// A library file is bound to one class loader, so each start gets its own copy.
		Path build = Files.createDirectories(dir.resolve("build" + starts++));
		// The link points at the folder or jar UpdatePlugin was loaded from, and
		// LinkedPackageLoader reads the plugin's package through it.
		Files.createSymbolicLink(build.resolve("classes"), ClassPathLocator.getCodeSourceFile(UpdatePlugin.class).toPath());
		Path dll = Files.createDirectories(build.resolve("dll"));
		// Copies every file the build script produced; the target folder is new for each start, so
		// the copies never collide.
		try (Stream<Path> files = Files.list(standIn)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, dll.resolve(f.getFileName()));
			}
		}
		// The manifest is the jar's only entry: title Sample and Update-Level set to level, which
		// the update query reports as entity=Sample;level.
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_TITLE, "Sample");
		manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Update-Level", Integer.toString(level));
		Files.createDirectories(dir.resolve("plugins"));
		// JarOutputStream writes the manifest when it is constructed; closing both streams
		// finishes the file.
		try (OutputStream out = Files.newOutputStream(dir.resolve("plugins/sample.jar")); JarOutputStream jar = new JarOutputStream(out, manifest)) {
			jar.flush();
		}
		// Base settings: first check at once, a 3600 s period, no automatic install, fixed account
		// and user logins, and a fresh free port for each listener. Settings passed in are
		// appended after these, and the later line wins: update.check.period=1 gives the 1 s
		// period the timer test measures.
		List<String> lines = new ArrayList<>(List.of("connector.locale=en", "connector.internet.proxy.type=direct",
				"update.secure-updates.url=" + updateUrl + "/secup/updates", "update.ticket.url=" + updateUrl + "/ticket",
				"update.token.url=" + licenceUrl, "update.check.initial-delay=0", "update.check.period=3600", "update.autoinstall=false",
				"connector.account.login=dealer1", "connector.user.login=anna", "admin.emails=admin@example.test",
				"admin.adminpage.port=" + freePort(), "messenger.connection.port=" + freePort(), "messenger.update.port=" + freePort(),
				"service.port=" + freePort()));
		lines.addAll(List.of(settings));
		Path props = dir.resolve("connector.properties");
		// Lines from an earlier start in the same test, or ones written by the settings-only
		// container, go in front, so this start's lines override them.
		if (Files.exists(props)) {
			lines.addAll(0, Files.readAllLines(props));
		}
		Files.write(props, lines);
		// Without any password line, a settings-only container stores the password secret first.
		// An empty line, as in withoutCredentialsNothingIsQueried, skips this and leaves the user
		// without credentials.
		if (lines.stream().noneMatch(l -> l.startsWith("connector.user.password="))) {
			Container settingsOnly = new Container();
			settingsOnly.start(dir.toFile(), dir.toFile(), false);
			settingsOnly.setValue(Setting.userPassword, "secret");
		}
		Files.deleteIfExists(queries);
		// Downloads go into the test's folder.
		System.setProperty("java.io.tmpdir", Files.createDirectories(dir.resolve("tmp")).toString());
		// The context class loader is swapped only around container.start and restored in finally,
		// even when the start throws.
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(new LinkedPackageLoader(build.resolve("classes").toUri().toURL()));
		try {
			container = new Container();
			container.start(dir.toFile(), dir.toFile(), true);
		} finally {
			Thread.currentThread().setContextClassLoader(previous);
		}
		return container.getService(UpdateChecker.class);
	}

	/**
	 * Binds to port 0 and closes at once, so the port is only known to be free at that moment.
	 */
	static int freePort() throws Exception {
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Polls up to 100 times every 100 ms, about 10 s, then asserts once more so a failure carries
	 * what.
	 */
	static void await(BooleanSupplier condition, String what) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean(), what);
	}

	/**
	 * A missing log, as after start has deleted it and before any query, counts as no queries.
	 */
	static String queries() {
		try {
			return Files.exists(queries) ? Files.readString(queries) : "";
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private long lastCheck() {
		return container.getValue(Setting.updateCheckLastCheck);
	}

	@Test
	void timerChecksAtOnceWithoutDelayThenOncePerPeriodAndStoresTheLastCheck() throws Exception {
		long started = System.currentTimeMillis();
		// With a 1 s period and no initial delay, the first stored check must come within 3 s of
		// the start and a later one at least 1 s after it.
		start(5, "update.check.period=1");
		await(() -> lastCheck() >= started, "first check stored");
		long first = lastCheck();
		assertTrue(first - started < 3000, "no delay");
		await(() -> lastCheck() > first, "second check");
		assertTrue(lastCheck() - started >= 1000, "a period after the first");
	}

	@Test
	void theRefusingLicenceServerIsRecordedAsNotAvailable() throws Exception {
		start(5);
		// The licence server refuses, and the timer stores false rather than leaving the setting
		// unset.
		await(() -> Boolean.FALSE.equals(container.getValue(Setting.updateLicenseServerAvailable)), "licence server not available");
	}

	@Test
	void queryListsTheUpdatesOfTheInstalledComponentsAndNoUpdatesClearsTheList() throws Exception {
		UpdateChecker checker = start(3);
		await(() -> !checker.getUpdates().isEmpty(), "updates listed");
		// The query names the component with its level from the manifest, and the account and user
		// logins from the settings.
		assertTrue(queries().contains("&entity=Sample;3&") && queries().contains("&account=dealer1&user=anna&beta=0"), queries());
		List<FileEntry> files = checker.getUpdates();
		// Both rows for level 3 come back in level order; the second carries version 5 and
		// component Sample.
		assertEquals(List.of("Sample-4.txt", "Sample-5.txt"), files.stream().map(f -> f.relativePath).toList());
		assertEquals(5, files.get(1).version);
		assertEquals("Sample", files.get(1).component.name);
		container.shutdown(false);

		// last-check=0 resets the last check, so the period does not hold back the first check of
		// this new start.
		UpdateChecker upToDate = start(5, "update.check.last-check=0");
		await(() -> queries().contains("entity=Sample;5"), "queried");
		await(() -> lastCheck() > 0, "answered");
		assertTrue(upToDate.getUpdates().isEmpty());
		// With no updates for level 5, the list is emptied and the plugin's status is OK.
		assertEquals(StatusCode.OK, ((Plugin) upToDate).getStatus().getStatus());
	}

	@Test
	void withoutCredentialsNothingIsQueried() throws Exception {
		start(3, "connector.user.password=");
		// A set licence setting shows the timer ran; the extra 500 ms leaves time for a query that
		// must not come.
		await(() -> container.getValue(Setting.updateLicenseServerAvailable) != null, "timer ran");
		Thread.sleep(500);
		assertEquals("", queries());
		assertEquals(0L, lastCheck());
	}

	@Test
	void withoutAutomaticInstallTheAdministratorsAreMailed() throws Exception {
		// Set before start, because Mails decides in init whether to register.
		Mails.sent = new CopyOnWriteArrayList<>();
		start(3);
		await(() -> !Mails.sent.isEmpty(), "mail sent");
		MessageTemplate mail = Mails.sent.get(0);
		// Template 5 goes to the admin.emails address and carries the account login; no "file "
		// line in the log means nothing was downloaded.
		assertEquals(5, mail.getId());
		assertEquals(Set.of("admin@example.test"), mail.getValues());
		assertEquals("dealer1", mail.getParams().get("connector.account.login"));
		assertFalse(queries().contains("file "), "nothing downloaded");
	}

	@Test
	void automaticInstallDownloadsDecodesChecksAndRecordsLevelsThenTheNextStartMailsTheInstall() throws Exception {
		start(3, "update.autoinstall=true");
		await(() -> container.getValue(Setting.updateComponentUpdateLevels) != null, "levels recorded");
		// The record runs from the current level 3 to the highest one offered, 5.
		assertTrue(container.getValue(Setting.updateComponentUpdateLevels).contains("component=\"Sample\" current-level=\"3\" target-level=\"5\""));
		await(() -> queries().contains("file Sample-5.txt"), "downloaded");
		await(() -> ((Plugin) container.getService(UpdateChecker.class)).getStatus().getStatus() == StatusCode.WARNING, "ended at the installer");
		// Downloads land below the redirected tmp folder, in one folder starting with
		// connectorUpdate that holds both update files as their original text.
		File[] downloads = dir.resolve("tmp").toFile().listFiles(f -> f.getName().startsWith("connectorUpdate"));
		assertEquals(1, downloads.length);
		assertEquals("level 4\n", Files.readString(downloads[0].toPath().resolve("Sample-4.txt")));
		assertEquals("level 5\n", Files.readString(downloads[0].toPath().resolve("Sample-5.txt")));
		container.shutdown(false);

		Mails.sent = new CopyOnWriteArrayList<>();
		// A 3600 s initial delay keeps the timer from checking during this start. Only startup
		// work runs: the component, now at its target level 5, yields the single template 6 mail,
		// and the record is cleared.
		start(5, "update.check.initial-delay=3600");
		assertEquals(List.of(6), Mails.sent.stream().map(MessageTemplate::getId).toList());
		assertNull(container.getValue(Setting.updateComponentUpdateLevels));
	}

	@Test
	void adminPageListsTheUpdatesAndDownloadsOne() throws Exception {
		int port = freePort();
		// This admin page port overrides the base line's, so the test knows where to connect.
		UpdateChecker checker = start(3, "admin.adminpage.port=" + port);
		await(() -> !checker.getUpdates().isEmpty(), "updates listed");
		HttpClient http = HttpClient.newHttpClient();
		String base = "http://127.0.0.1:" + port;
		String states = http.send(HttpRequest.newBuilder(URI.create(base + "/admin/rs/states")).build(), HttpResponse.BodyHandlers.ofString()).body();
		// The states answer links to a download under /admin/download, and fetching it returns the
		// Sample-5 file's text.
		assertTrue(states.contains("/admin/download/COMbox-Update-2.exe"), states);
		HttpResponse<String> file = http.send(HttpRequest.newBuilder(URI.create(base + "/admin/download/COMbox-Update-2.exe")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, file.statusCode());
		assertEquals("level 5\n", file.body());
	}

	// ---- rules

	@Test
	void aFileWhoseMd5DoesNotMatchFailsTheDownload() throws Exception {
		UpdateChecker checker = start(3);
		await(() -> !checker.getUpdates().isEmpty(), "updates listed");
		// The second entry is the level 5 update.
		FileEntry five = checker.getUpdates().get(1);
		assertEquals("level 5\n", Files.readString(checker.downloadUpdate(five.location).toPath()));
		// Changing the file on the server after listing makes it differ from what the listing
		// described, so the second download is refused.
		Files.writeString(updates.resolve("Sample-5.txt"), "level 5 changed\n");
		try {
			assertThrows(ConnectorException.class, () -> checker.downloadUpdate(five.location));
		} finally {
			// The updates folder is shared by all tests, so the original text is put back even
			// when the assertion fails.
			Files.writeString(updates.resolve("Sample-5.txt"), "level 5\n");
		}
	}

	@Test
	void aComponentNotAtItsTargetLevelSendsNoInstalledMailAndTheRecordIsDropped() throws Exception {
		Mails.sent = new CopyOnWriteArrayList<>();
		// The recorded target is 5 but the jar reports level 4, so no installed mail goes out; the
		// 3600 s initial delay keeps the timer from running during the test.
		start(4, "update.check.initial-delay=3600", "update.component-update-levels=<componentsUpdateInfo from=\"2026-01-01T00:00:00Z\">"
				+ "<updateInfo component=\"Sample\" current-level=\"3\" target-level=\"5\"/></componentsUpdateInfo>");
		assertTrue(Mails.sent.isEmpty());
		assertNull(container.getValue(Setting.updateComponentUpdateLevels));
	}

	@Test
	void theFirstCheckWaitsForTheLaterOfInitialDelayAndLastCheckPlusPeriod() throws Exception {
		// One second ago is well inside the 3600 s period, so the first check is due about an hour
		// later and nothing is queried within 1.5 s.
		long recent = System.currentTimeMillis() - 1000;
		start(5, "update.check.last-check=" + recent);
		Thread.sleep(1500);
		assertEquals("", queries(), "last check within the period");
		container.shutdown(false);

		// A last check two hours back is already past the period, so the 2 s initial delay
		// decides: no query after 1 s, then one shortly after.
		start(5, "update.check.initial-delay=2", "update.check.last-check=" + (recent - 7200_000));
		Thread.sleep(1000);
		assertEquals("", queries(), "before the initial delay");
		await(() -> queries().contains("entity=Sample;5"), "after the initial delay");
	}
}
