/*
 * Starts a Python stub of the POI order endpoint as a child process, then a container whose order
 * processor points at it, and checks downloading, locking, the choice of credentials, field
 * mapping and how request documents are built. All tests share the one container and processor
 * created in start. A test that changes a setting therefore restores it in a finally block. The
 * stub is launched on port 0, so its real port is read back from its log. Order 4712 is used only
 * by the lock test, because locking changes that order's state on the stub for the rest of the
 * run.
 */
package de.obnefen.combox.connector.pl24;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.api.ArticleItem;
import de.obnefen.combox.connector.api.OrderHeader;
import de.obnefen.combox.connector.api.OrderProcessor;
import de.obnefen.combox.connector.api.OrderRequest;
import de.obnefen.combox.connector.api.OrderType;
import de.obnefen.combox.connector.config.Container;
import de.obnefen.combox.support.Application;
import de.obnefen.combox.support.Brand;

/**
 * The partslink24 plugin in a started container, against the POI stand-in stubs/poi (started as a
 * process on a free port); then the rules of its mapping and request building.
 */
class Partslink24PluginTest {
	/**
	 * Child process for the stub server; stop destroys it after the container has shut down.
	 */
	static Process standIn;
	static Container container;
	static OrderProcessor pl24;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		// The stub's stdout and stderr go to one file in the temporary directory, so the port it
		// prints can be read back.
		Path log = dir.resolve("stand-in.log");
		standIn = new ProcessBuilder("python3", "stubs/poi/poi_stub.py", "--port", "0").redirectErrorStream(true)
				.redirectOutput(log.toFile()).start();
		String port = null;
		// Checks the log every 100 ms for up to 100 tries, about 10 seconds, and stops as soon as
		// a port has been found.
		for (int i = 0; i < 100 && port == null; i++) {
			Thread.sleep(100);
			port = Files.readString(log).replaceAll("(?s).*127\\.0\\.0\\.1:(\\d+).*", "$1");
			port = port.matches("\\d+") ? port : null;
		}
		assertNotNull(port, "stand-in started");
		container = new Container();
		// The container is started first; the settings applied after it supply the endpoint URL
		// and the account, user and password that end up in the POI authentication element.
		container.start(dir.toFile(), dir.toFile(), true);
		Map<Setting<?>, Object> settings = new HashMap<>();
		settings.put(Setting.partslink24Url, "http://127.0.0.1:" + port + "/partslink24/order/poi/poiCall.do");
		settings.put(Setting.accountLogin, "dealer1");
		settings.put(Setting.userLogin, "admin");
		settings.put(Setting.userPassword, "secret");
		container.applySettings(settings);
		// Every test uses this one processor, and the tests rely on it picking up later setValue
		// changes made through the container.
		pl24 = container.getService(OrderProcessor.class);
	}

	@AfterAll
	static void stop() {
		// Guards against start having failed before the container was created.
		if (container != null) {
			container.shutdown(false);
		}
		standIn.destroy();
	}

	/**
	 * Only the order id varies; the dealer number is fixed so the mapping test can check that it
	 * is copied from the header.
	 */
	static OrderHeader header(String orderId) {
		OrderHeader header = new OrderHeader();
		header.orderId = orderId;
		header.dealerNumber = "D-7";
		return header;
	}

	@Test
	void downloadsAnOrderWithBrandStatusAndItems() {
		OrderRequest order = pl24.downloadOrder(header("4711"));
		assertEquals("4711", order.orderId);
		assertEquals(Brand.AUDI, order.brand);
		assertEquals("submitted", order.orderStatus.getPoiValue());
		assertEquals(2, order.items.size());
		assertEquals("8E0698151", order.items.get(0).articleId);
		assertEquals(2, order.items.get(0).units);
		assertEquals(89.5f, order.items.get(0).retailPrice);
	}

	@Test
	void locksAnOrderOnceAndGivesThePoiErrorAfterwardsOrForAnUnknownOrder() {
		OrderHeader header = header("4712");
		header.destinationSystem = Application.DMS;
		// The first lock succeeds and the stub then marks the order as locked, so a second call
		// with the same header must fail with the POI status, type, error type and message joined
		// into one text.
		pl24.updateOrder(header);
		ConnectorException again = assertThrows(ConnectorException.class, () -> pl24.updateOrder(header));
		assertEquals("Lock order '4712' failed. POI response status: error. Type: error. ErrorType: order-locked."
				+ " Message: Order '4712' is locked already", again.getMessage());
		// An unknown order fails for both locking and retrieval, and each message starts with the
		// name of the action that failed.
		ConnectorException unknown = assertThrows(ConnectorException.class, () -> pl24.updateOrder(header("9999")));
		assertTrue(unknown.getMessage().contains("ErrorType: unknown-order"), unknown.getMessage());
		ConnectorException download = assertThrows(ConnectorException.class, () -> pl24.downloadOrder(header("9999")));
		assertTrue(download.getMessage().startsWith("Retrieve order '9999' failed."), download.getMessage());
	}

	@Test
	void sendsTheOrderTokenElseTheAccountFromTheSettings() {
		OrderHeader otherAccountsOrder = header("4713");
		otherAccountsOrder.token = "tok-4713";
		// With a token the request authenticates as the token's owner, so another account's order
		// can be fetched; without one, the account from the settings is used and that order is
		// refused.
		assertEquals(Brand.VOLKSWAGEN, pl24.downloadOrder(otherAccountsOrder).brand);
		assertThrows(ConnectorException.class, () -> pl24.downloadOrder(header("4713")), "not dealer1's order");

		// A wrong password must come back from the stub as an authentication error; the finally
		// block restores it because later tests share the container.
		container.setValue(Setting.userPassword, "wrong");
		try {
			ConnectorException e = assertThrows(ConnectorException.class, () -> pl24.downloadOrder(header("4711")));
			assertTrue(e.getMessage().contains("ErrorType: authentication"), e.getMessage());
		} finally {
			container.setValue(Setting.userPassword, "secret");
		}
	}

	@Test
	void mapsCustomerAddressesOptionsPositionsAndTheFirstComment() {
		OrderRequest order = pl24.downloadOrder(header("4711"));
		assertEquals(OrderType.ORDER, order.orderType);
		assertEquals("EUR", order.currency);
		assertEquals("5.00", order.discountAmount);
		assertEquals("K-100", order.customerNumber);
		assertEquals("WS-2026-17", order.externalReference);
		assertEquals("Autohaus Nord", order.contactAddress.company);
		assertEquals("DE", order.contactAddress.country);
		assertEquals("Kaiweg 9", order.deliveryAddress.address1);
		// The stub's order has no invoice address, and this maps to null rather than to an empty
		// address.
		assertNull(order.invoiceAddress);
		assertEquals("Bitte bis Freitag", order.comment);
		assertEquals("dealer1", order.dealerAccountLogin, "from the settings");
		assertEquals("D-7", order.dealerNumber, "from the header");
		ArticleItem first = order.items.get(0), second = order.items.get(1);
		assertEquals("1", first.externalReference);
		// Position references keep their dotted form, so a sub-position such as 2.1 stays a
		// string.
		assertEquals("2.1", second.externalReference);
		assertEquals(99.9f, first.recommendedRetailPrice);
		assertEquals("EUR", second.currency);
		assertEquals(19.0f, second.taxRate);
		assertEquals("WAUZZZ8E0YA000001", second.vin);
		// poiOrder keeps the raw response text, so the attribute appears exactly as it does in the
		// XML.
		assertTrue(order.poiOrder.contains("order-id=\"4711\""), "raw POI response kept");
	}

	@Test
	void requestCarriesTokenOrAccountAndTheApplicationOnlyOnALock() {
		// The builder is called directly, without any network call, to inspect the documents it
		// would send.
		OrderRequestBuilder builder = new OrderRequestBuilder(container);
		OrderHeader header = header("4711");
		header.token = "tok-4711";
		header.destinationSystem = Application.PET2;
		Element auth = (Element) builder.buildLockOrderDocument(header).getElementsByTagName("poi:authentication").item(0);
		assertEquals("tok-4711", auth.getAttribute("token"));
		// When a token is present, it replaces both account and password in the authentication
		// element.
		assertFalse(auth.hasAttribute("account") || auth.hasAttribute("password"));
		// The destination application is written only on a lock; PET2 is expected to appear as
		// PET.
		assertEquals("PET", auth.getAttribute("application"));

		header.token = null;
		Document retrieve = builder.buildRetrieveOrderDocument(header);
		auth = (Element) retrieve.getElementsByTagName("poi:authentication").item(0);
		assertEquals("dealer1", auth.getAttribute("account"));
		assertEquals("admin", auth.getAttribute("user"));
		assertEquals("secret", auth.getAttribute("password"));
		// A retrieve carries no application attribute, and DOM getAttribute returns an empty
		// string for a missing attribute.
		assertEquals("", auth.getAttribute("application"));
		assertEquals("4711", ((Element) retrieve.getElementsByTagName("poi:order-retrieval").item(0)).getAttribute("order-id"));

		// An account login of a single space counts as missing credentials, and the builder
		// throws.
		container.setValue(Setting.accountLogin, " ");
		try {
			ConnectorException e = assertThrows(ConnectorException.class, () -> builder.buildRetrieveOrderDocument(header));
			assertEquals("Missing partslink24 credentials", e.getMessage());
		} finally {
			container.setValue(Setting.accountLogin, "dealer1");
		}
	}
}
