package de.obnefen.combox.connector.serviceinterface;

import de.obnefen.combox.support.Brand;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers the brand of the latest orders, at most the given number; the oldest drops out.
 */
public class BrandCache {

	private final Map<String, Brand> brands;

	public BrandCache(final int capacity) {
		brands = new LinkedHashMap<String, Brand>() {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Brand> eldest) {
				return size() > capacity;
			}
		};
	}

	public synchronized void store(String orderId, Brand brand) {
		brands.put(orderId, brand);
	}

	public synchronized Brand getBrand(String orderId) {
		return brands.get(orderId);
	}
}
