package de.obnefen.combox.connector.orderclient;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.StatusCode;
import de.obnefen.combox.connector.api.ConnectorService;
import de.obnefen.combox.connector.api.Credentials;
import de.obnefen.combox.connector.api.OrderRequest;
import de.obnefen.combox.connector.config.Container;
import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.ClassPathLocator;

/**
 * The order client plugin in a started container, over the C stand-in of the native libraries
 * (stubs/orderclient). The plugin looks for the libraries in a dll folder beside its classes'
 * folder, so each test loads the plugin's package from a link to that folder with its own dll
 * folder beside it; other tests' containers keep finding no libraries.
 */
class OrderClientServiceTest {
	/**
	 * Set once in buildStandIn and shared by every test's start.
	 */
	static Path standIn;
	@TempDir
	Path dir;
	Container container;

	@BeforeAll
	static void buildStandIn(@TempDir Path built) throws Exception {
		standIn = built;
		// The script runs from the working folder, and inheritIO shows its output; exit code 0 is
		// required.
		Process p = new ProcessBuilder("bash", "stubs/orderclient/build.sh", built.toString()).inheritIO().start();
		assertEquals(0, p.waitFor(), "stubs/orderclient/build.sh");
	}

	@AfterEach
	void stop() {
		// Stays null when start failed before creating the container.
		if (container != null) {
			container.shutdown(false);
		}
	}

	/** Loads the plugin's own package from the link first, everything else from the test's loader. */
	static class LinkedPackageLoader extends URLClassLoader {
		LinkedPackageLoader(URL classes) {
			super(new URL[] { classes }, OrderClientServiceTest.class.getClassLoader());
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// Only the plugin's package loads child-first from the link; a class the link lacks,
			// such as a test class of that package, falls through to the parent.
			if (name.startsWith(OrderClientService.class.getPackageName() + ".")) {
				synchronized (getClassLoadingLock(name)) {
					// An already loaded class is returned, because defining the same name twice in
					// one loader throws a LinkageError.
					Class<?> c = findLoadedClass(name);
					try {
						return c != null ? c : findClass(name);
					} catch (ClassNotFoundException e) {
						// a test class of the package
					}
				}
			}
			return super.loadClass(name, resolve);
		}
	}

	private ConnectorService start(boolean withLibraries, String... settings) throws Exception {
		Path build = Files.createDirectories(dir.resolve("build"));
		// Through the link, the plugin's classes appear to sit in build/classes, with build/dll
		// beside them.
		Path classes = Files.createSymbolicLink(build.resolve("classes"),
				ClassPathLocator.getCodeSourceFile(OrderClientLibrary.class).toPath());
		Path dll = Files.createDirectories(build.resolve("dll"));
		// When this is false the dll folder stays empty, which is the case of the last test.
		if (withLibraries) {
			try (Stream<Path> files = Files.list(standIn)) {
				for (Path f : (Iterable<Path>) files::iterator) {
					Files.copy(f, dll.resolve(f.getFileName()));
				}
			}
		}
		List<String> lines = new ArrayList<>(List.of("connector.locale=en", "connector.internet.proxy.type=direct"));
		lines.add("connector.orders.location=" + dir.resolve("orders"));
		// Each test's own settings follow the defaults.
		lines.addAll(List.of(settings));
		Files.write(dir.resolve("connector.properties"), lines);
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		// The loader is set only for the start, and the finally block restores the previous one
		// even when start fails.
		Thread.currentThread().setContextClassLoader(new LinkedPackageLoader(classes.toUri().toURL()));
		try {
			container = new Container();
			container.start(dir.toFile(), dir.toFile(), true);
		} finally {
			Thread.currentThread().setContextClassLoader(previous);
		}
		// Null when the plugin registered no ConnectorService, which the no-libraries test
		// expects.
		return container.getService(ConnectorService.class);
	}

	private ConnectorService start(String... settings) throws Exception {
		return start(true, settings);
	}

	private OrderRequest order(String id) {
		OrderRequest order = new OrderRequest();
		order.orderId = id;
		order.brand = Brand.VOLKSWAGEN;
		// A minimal order document; it must reach the orders folder unchanged.
		order.poiOrder = "<response><order><order-status order-id=\"" + id + "\" status-code=\"new\"/></order></response>";
		return order;
	}

	@Test
	void startSetsTheOrdersFolderAndRegistersForTheConfiguredBrands() throws Exception {
		ConnectorService service = start();
		assertNotNull(service);
		// The same three brands that the credentials report in the login-data test.
		assertEquals(EnumSet.of(Brand.VOLKSWAGEN, Brand.AUDI, Brand.SKODA),
				container.getServiceRegistration(ConnectorService.class).brands);
		assertEquals(dir.resolve("orders").toString(), container.getValue(Setting.ordersLocation));
		assertTrue(Files.isDirectory(dir.resolve("orders")));
		assertEquals(StatusCode.OK, service.getStatus().getStatus());
	}

	@Test
	void anUnusableOrdersFolderGivesTheLocationErrorButStillRegisters() throws Exception {
		// A regular file named "file" makes file/orders impossible to create.
		Files.writeString(dir.resolve("file"), "");
		ConnectorService service = start("connector.orders.location=" + dir.resolve("file/orders"));
		Result2 status = service.getStatus();
		assertEquals(StatusCode.ORDER_LOCATION_ERROR, status.getStatus());
		assertEquals("The orders location could not be set.", status.getMessage());
	}

	@Test
	void settingsImportFillsEmptySettingsAndTheDmsSettingsOfBrandsWithDealerAndRegion() throws Exception {
		// A login that is already set is kept, while the empty proxy and DMS settings are filled
		// by the import.
		start("connector.account.login=mine");
		assertEquals("mine", container.getValue(Setting.accountLogin));
		assertEquals("proxyuser", container.getValue(Setting.proxyUser));
		assertEquals("proxypass", container.getValue(Setting.proxyPassword));
		assertEquals("dmsbb", container.getValue(Setting.typeSetting("VW", 0)));
		assertEquals("67890", container.getValue(Setting.dealerSetting("Audi", 0)));
		assertEquals("DE", container.getValue(Setting.regionSetting("VW", 0)));
		assertNull(container.getValue(Setting.typeSetting("Skoda", 0)), "no dealer and region");
		assertEquals(Set.of("VW", "Audi"), Set.of(container.getValue(Setting.orderSubmissionBrands)));
		assertEquals(Set.of("VW", "Audi"), Set.of(container.getValue(Setting.stockQueryBrands)));
	}

	@Test
	void noDmsSettingsAreImportedOnceABrandHasSome() throws Exception {
		// A DMS setting for BMW alone is enough to stop the import for VW as well.
		start("dms.BMW.0.type=dmsbb");
		assertNull(container.getValue(Setting.typeSetting("VW", 0)));
		assertEquals(0, container.getValue(Setting.orderSubmissionBrands).length);
	}

	@Test
	void anAddedOrderGoesIntoTheOrdersFolderOfItsBrand() throws Exception {
		ConnectorService service = start();
		OrderRequest order = order("4711");
		service.submitRequest(order);
		assertEquals(order.poiOrder, Files.readString(dir.resolve("orders/VW/4711.xml")));
	}

	@Test
	void aNewOrdersLocationTakesEffectWithoutARestart() throws Exception {
		ConnectorService service = start();
		Path moved = dir.resolve("moved");
		container.setValue(Setting.ordersLocation, moved.toString());
		// Waits up to 5 seconds for the new folder to appear.
		for (int i = 0; i < 50 && !Files.isDirectory(moved); i++) {
			Thread.sleep(100); // settingsChanged runs on its own thread
		}
		service.submitRequest(order("4711"));
		assertTrue(Files.exists(moved.resolve("VW/4711.xml")));
	}

	@Test
	void orderStatusesTellWhichOrdersAreProcessed() throws Exception {
		ConnectorService service = start();
		service.submitRequest(order("4711"));
		service.submitRequest(order("4712"));
		// A .done file beside the order marks 4711 as processed; 4712 has none.
		Files.writeString(dir.resolve("orders/VW/4711.done"), "");
		Map<String, Boolean> statuses = service.checkAccess(Map.of(Brand.VOLKSWAGEN, Set.of("4711", "4712")));
		assertEquals(Map.of("4711", true, "4712", false), statuses);
	}

	@Test
	void loginDataForTheRelayClientComeFromTheClientConfiguration() throws Exception {
		Credentials credentials = start().getCredentials();
		assertEquals("de-1234", credentials.accountLogin);
		assertEquals("orderclient", credentials.userLogin);
		assertEquals("oc-secret", credentials.userPassword);
		assertEquals(EnumSet.of(Brand.VOLKSWAGEN, Brand.AUDI, Brand.SKODA), credentials.brands);
	}

	@Test
	void withoutTheLibrariesNothingIsRegisteredAndTheClientIsReportedNotFound() throws Exception {
		assertNull(start(false));
		// Matched by class name because the plugin's class comes from LinkedPackageLoader, so
		// OrderClientService.class here is a different class.
		Plugin plugin = container.getPlugins().stream()
				.filter(p -> p.getClass().getName().equals(OrderClientService.class.getName())).findFirst().orElseThrow();
		Result2 status = plugin.getStatus();
		assertEquals(StatusCode.ORDER_CLIENT_NOT_INITIALIZED, status.getStatus());
		assertEquals("The order client was not found on this computer.", status.getMessage());
		// Without the libraries, no settings are imported.
		assertNull(container.getValue(Setting.accountLogin));
	}
}
