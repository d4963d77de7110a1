/*
 * Runs protocol 1.2 requests through ServiceHttpHandler without HTTP. process unmarshals each XML
 * text with JAXB, checks its version through the Handler subclass and calls dispatchRequest by
 * reflection. It then records the call, publishes its analytics event and marshals the reply back
 * to text. The connector, handler and JAXB context are static, built once from
 * ServiceInterfaceTest, whose shared events list collects the published events. The first test has
 * to submit an order before it lists, reads or appends to one, because those requests use the
 * order id taken from the submit reply.
 */
package de.obnefen.combox.connector.serviceinterface.mapping2;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.obnefen.combox.connector.Connector;
import de.obnefen.combox.connector.ServiceException;
import de.obnefen.combox.connector.service.ServiceInterfaceEvent;
import de.obnefen.combox.connector.serviceinterface.ServiceInterfaceTest;
import de.obnefen.combox.connector.serviceinterface.message.v12.ServiceMessageXml;
import de.obnefen.combox.support.Brand;

/**
 * Protocol 1.2 from behind the usage-period check: the handler's dispatch, reply and analytics
 * event as handleRequest runs them (Audi on the 3.1 DMS stand-in of ServiceInterfaceTest); then the
 * request rules.
 */
class ServiceHttpHandlerTest {
	/**
	 * Dealer and country the connector accepts; a different dealer or country gets an error reply,
	 * as aWrongDealerCountryOrBrandIsRefusedWithAnError shows.
	 */
	static final String HEAD = "<dealer-id>D-4711</dealer-id><country>DEU</country>";
	static Connector connector;
	static Handler handler;
	static JAXBContext jaxb;

	@BeforeAll
	static void start() throws Exception {
		// ServiceInterfaceTest.connector() is read only after start has run, so these two calls
		// must keep this order.
		ServiceInterfaceTest.start();
		connector = ServiceInterfaceTest.connector();
		handler = new Handler(connector);
		jaxb = JAXBContext.newInstance(ServiceMessageXml.class);
	}

	/**
	 * Only opens checkProtocolVersion to the tests; dispatch is still reached through
	 * ServiceHttpHandler's own method.
	 */
	static class Handler extends ServiceHttpHandler {
		Handler(Connector connector) {
			super(connector);
		}

		void check(String version) {
			checkProtocolVersion(version);
		}
	}

	@AfterAll
	static void stop() {
		ServiceInterfaceTest.stop();
	}

	/** Parse, check the version, dispatch, reply and publish, as handleRequest does after the usage-period check. */
	static String process(String xml) throws Exception {
		// Each root element used here, such as order-submit or stock-information, unmarshals to a
		// ServiceMessageXml whose version attribute is then checked.
		ServiceMessageXml request = (ServiceMessageXml) jaxb.createUnmarshaller().unmarshal(new StringReader(xml));
		// A wrong version throws ServiceException here, before any dispatch, rather than producing
		// an error reply.
		handler.check(request.version);
		ServiceCallRecord record = new ServiceCallRecord(request);
		// getDeclaredMethod only sees methods declared on the named class, so the lookup must use
		// ServiceHttpHandler and not the Handler subclass.
		Method m = ServiceHttpHandler.class.getDeclaredMethod("dispatchRequest", ServiceCallRecord.class);
		m.setAccessible(true);
		ServiceMessageXml response = (ServiceMessageXml) m.invoke(handler, record);
		// The response goes into the record before publishing, so the event can carry both sides
		// of the call.
		record.recordResponse(response);
		new OrderEventPublisher(connector).sendAnalyticsEvent(record);
		StringWriter out = new StringWriter();
		jaxb.createMarshaller().marshal(response, out);
		return out.toString();
	}

	/**
	 * Returns the first event with the command among those added after index before. It retries 50
	 * times with 50 ms sleeps, about 2.5 s, because the event may appear after process has
	 * returned, and then fails with an AssertionError.
	 */
	static ServiceInterfaceEvent event(String command, int before) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			// The list is read under its lock, and the sleep happens outside it, so other threads
			// can add events in the meantime.
			synchronized (ServiceInterfaceTest.events) {
				for (ServiceInterfaceEvent e : ServiceInterfaceTest.events.subList(before, ServiceInterfaceTest.events.size())) {
					if (command.equals(e.getCommand())) {
						return e;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + command + " event");
	}

	static int eventCount() {
		synchronized (ServiceInterfaceTest.events) {
			return ServiceInterfaceTest.events.size();
		}
	}

	/**
	 * One ARTICLE item with a fixed price of 12.5; only its id, article number and units vary.
	 */
	static String article(String id, String article, int units) {
		return "<item><item-id>" + id + "</item-id><item-type>ARTICLE</item-type><article-data><article-id>" + article
				+ "</article-id><units>" + units + "</units><price>12.5</price></article-data></item>";
	}

	/**
	 * A complete valid order-submit with two articles, A-100 twice and B-200 once; the rule tests
	 * break it by editing this text.
	 */
	static String submit(String dealer, String country) {
		return "<order-submit version=\"1.2\"><dealer-id>" + dealer + "</dealer-id><country>" + country + "</country>"
				+ "<customer-number>C-7</customer-number><customer-name>Muster</customer-name><customer-ref>R-1</customer-ref>"
				+ "<brand>Audi</brand>" + article("1", "A-100", 2) + article("2", "B-200", 1) + "</order-submit>";
	}

	@Test
	void protocol12AnswersFromTheDmsAndSubmitsOrders() throws Exception {
		// Taken first, so events left by earlier tests are never matched.
		int before = eventCount();
		String commands = process("<commands-available version=\"1.2\"><brand>Audi</brand></commands-available>");
		assertTrue(commands.contains("order-submit") && commands.contains("commands-available"), commands);

		String stock = process("<stock-information version=\"1.2\">" + HEAD + "<customer-number>C-7</customer-number><brand>Audi</brand>"
				+ "<item><item-id>1</item-id><article-id>B-200</article-id><stock-requested>1</stock-requested></item></stock-information>");
		assertTrue(stock.contains("<dealer-id>D-4711</dealer-id>") && stock.contains("<item-id>1</item-id>") && stock.contains("<store id=\"S1\""), stock);
		assertEquals("B-200", event("STOCK_QUERY_DMS", before).getArticles().get(0).getId());

		String submitted = process(submit("D-4711", "DEU"));
		assertTrue(submitted.contains("<order-accepted>true</order-accepted>"), submitted);
		ServiceInterfaceEvent e = event("ORDER_SUBMIT", before);
		assertEquals(Brand.AUDI, e.getBrand());
		assertEquals(2, e.getArticles().size());
		// (?s) lets .* cross line breaks, so the whole reply shrinks to the text inside order-id;
		// a reply without order-id would come back unchanged.
		String orderId = submitted.replaceAll("(?s).*<order-id>([^<]*)</order-id>.*", "$1");

		String list = process("<order-list version=\"1.2\">" + HEAD + "<brand>Audi</brand></order-list>");
		assertTrue(list.contains(orderId), list);
		String got = process("<order-get version=\"1.2\">" + HEAD + "<order-id>" + orderId + "</order-id><dms-order-id>" + orderId
				+ "</dms-order-id><brand>Audi</brand></order-get>");
		assertTrue(got.contains("<article-id>A-100</article-id>") && got.contains("<article-id>B-200</article-id>"), got);

		String appended = process("<order-append version=\"1.2\">" + HEAD + "<order-id>" + orderId + "</order-id><customer-number>C-7</customer-number>"
				+ "<brand>Audi</brand>" + article("3", "C-300", 4) + "</order-append>");
		assertTrue(appended.contains("<order-accepted>true</order-accepted>"), appended);
		// The append's only article is C-300, so its event reports the 4 units given here.
		assertEquals(Integer.valueOf(4), event("ORDER_APPEND", before).getArticles().get(0).getUnits());
	}

	@Test
	void aWrongDealerCountryOrBrandIsRefusedWithAnError() throws Exception {
		// Refusals come back as a normal error reply with version 1.2, not as an exception from
		// process.
		assertTrue(process(submit("D-0815", "DEU")).contains("<error version=\"1.2\"><message>Invalid dealerId</message></error>"));
		assertTrue(process(submit("D-4711", "AUT")).contains("<message>Invalid country</message>"));
		assertTrue(process(submit("", "DEU")).contains("<message>Missing dealerId</message>"));
		assertTrue(process(submit("D-4711", "DEU").replace("<brand>Audi</brand>", "<brand>Seat</brand>"))
				.contains("<message>Requested brand not configured</message>"));
	}

	@Test
	void submitItemsAreChecked() throws Exception {
		// Each row holds the text to find, its replacement and the expected message. replaceFirst
		// treats the first as a regex, which here matches literally. The units row changes only
		// A-100's units, the first in the text. An empty replacement deletes the element, and a
		// single space as articleId still counts as missing.
		String[][] cases = { { "<units>2</units>", "<units>0</units>", "Article units must be a positive number. Found: '0'" },
				{ "<item-type>ARTICLE</item-type>", "", "Missing itemType" }, { "<customer-ref>R-1</customer-ref>", "", "Missing customerRef" },
				{ "<article-id>A-100</article-id>", "<article-id> </article-id>", "Missing articleId" } };
		for (String[] c : cases) {
			String answer = process(submit("D-4711", "DEU").replaceFirst(c[0], c[1]));
			assertTrue(answer.contains("<message>" + c[2] + "</message>"), answer);
		}
		// The check is called directly, because process would let the exception escape instead of
		// returning a reply.
		assertEquals("Unsupported version '1.1' for SS 1.2", assertThrows(ServiceException.class, () -> handler.check("1.1")).getMessage());
	}
}
