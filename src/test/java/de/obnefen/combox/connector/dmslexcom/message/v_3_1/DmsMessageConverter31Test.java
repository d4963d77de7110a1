/*
 * Checks two helpers directly, without a container: prepareStockItems, which merges stock items by
 * article id, and UtcDates.parseUtcDateTime, which gives null for a timestamp without a zone.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_1;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

import de.obnefen.combox.connector.message.StockItem;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.support.UtcDates;

/**
 * The 3.x stock rules: items of one article go out once, with the first item id and the summed
 * quantity.
 */
class DmsMessageConverter31Test {

	@Test
	void stockItemsOfOneArticleAreMergedWithSummedQuantity() {
		StockRequest request = new StockRequest();
		// A-100 appears twice, so it merges to 2 + 3 = 5 under item id 1; B-200 has no quantity
		// and the merge counts it as 0.
		String[][] items = { { "1", "A-100", "2" }, { "2", "A-100", "3" }, { "3", "B-200", null } };
		for (String[] i : items) {
			StockItem item = new StockItem();
			item.itemId = i[0];
			item.articleId = i[1];
			item.stockRequested = i[2] == null ? null : Integer.valueOf(i[2]);
			request.stockItems.add(item);
		}
		Map<String, DmsMessageConverter31.StockInfoItem> merged = DmsMessageConverter31.prepareStockItems(request);
		assertEquals(2, merged.size());
		assertEquals(5, merged.get("A-100").quantity);
		assertEquals("1", merged.get("A-100").itemId);
		assertEquals(0, merged.get("B-200").quantity);
	}

	@Test
	void shippingOnWithFractionButNoZoneIsNoDate() {
		// With the Z the .598 fraction is dropped, so the result equals the whole second.
		assertNull(UtcDates.parseUtcDateTime("2026-12-21T08:00:00.598"));
		assertEquals(java.time.Instant.parse("2026-12-21T08:00:00Z").toEpochMilli(),
				UtcDates.parseUtcDateTime("2026-12-21T08:00:00.598Z").getTime());
	}
}
