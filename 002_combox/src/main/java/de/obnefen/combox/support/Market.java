/*
 * Lists supported markets, each with a user24 code, an ISO 3166 alpha-2 code and an ISO 3166
 * numeric code. A static block builds an unmodifiable map from user24 code to constant, and
 * getByUser24 reads only that map.
 */
package de.obnefen.combox.support;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum Market {

	ARGENTINA		("ARGENTINA", "AR", "032"),
	AUSTRIA			("AUSTRIA", "AT", "040"), 
	AUSTRALIA		("AUSTRALIA", "AU", "036"), 
	BELGIUM			("BELGIUM", "BE", "056"),
	BRAZIL			("BRAZIL", "BR", "076"),
	CANADA			("CANADA", "CA", "124"),
	COLOMBIA		("COLOMBIA", "CO", "170"),
	CROATIA			("CROATIA", "HR", "191"),
	CZECH_REPUBLIC	("CZECH REPUBLIC", "CZ", "203"),
	DENMARK			("DENMARK", "DK", "208"),
	FINLAND			("FINLAND", "FI", "246"),
	FRANCE			("FRANCE", "FR", "250"),
	GERMANY			("GERMANY", "DE", "276"),
	GREECE			("GREECE", "GR", "300"),
	HUNGARY			("HUNGARY", "HU", "348"),
	ITALY			("ITALY", "IT", "380"),
	JAPAN			("JAPAN", "JP", "392"),
	KOREA			("KOREA", "KR", "410"),
	LUXEMBOURG		("LUXEMBOURG", "LU", "442"),
	NETHERLANDS		("NETHERLANDS", "NL", "528"),
	NEW_ZEALAND		("NEW ZEALAND", "NZ", "554"),
	NORWAY			("NORWAY", "NO", "578"),
	POLAND			("POLAND", "PL", "616"),
	PORTUGAL		("PORTUGAL", "PT", "620"),
	ROMANIA			("ROMANIA", "RO", "642"),
	SERBIA			("SERBIA", "RS", "891"),
	SLOVAKIA		("SLOVAKIA", "SK", "703"),
	SLOVENIA		("SLOVENIA", "SI", "705"),
	SOUTH_AFRICA	("SOUTH AFRICA", "ZA", "710"),
	SPAIN			("SPAIN", "ES", "724"),
	SWEDEN			("SWEDEN", "SE", "752"),
	SWITZERLAND		("SWITZERLAND", "CH", "756"),
	TURKEY			("TURKEY", "TR", "792"),
	UNITED_STATES	("UNITED STATES", "US", "840"),
	UNITED_KINGDOM	("UNITED KINGDOM", "GB", "826");

	private String user24Code;
	private String iso3166Alpha2Code;
	private String iso3166Numeric;

	/**
	 * Filled once by the static block below; keys are the user24 strings, so "CZECH REPUBLIC" maps
	 * to CZECH_REPUBLIC.
	 */
	private static final Map<String, Market> USER24_TO_MARKET;
	
	private Market(String user24Code, String iso3166Alpha2Code, String iso3166Numeric) {
		this.user24Code = user24Code;
		this.iso3166Alpha2Code = iso3166Alpha2Code;
		this.iso3166Numeric = iso3166Numeric;
	}

	public String user24Code() {
		return user24Code;
	}
	
	public String iso3166Alpha2Code() {
		return iso3166Alpha2Code;
	}
	
	public String iso3166Numeric() {
		return iso3166Numeric;
	}

	static {
		// Runs after every constant is constructed, so values() is complete here; constants with a
		// null user24 code are skipped, and a duplicate code would keep the later constant.
		Map<String, Market> m = new HashMap<String, Market>();
		
		for (Market market: values()) {
			if (market.user24Code != null) {
				m.put(market.user24Code, market);
			}
		}
		// Wrapped unmodifiable so that nothing reached through this class can alter the lookup
		// after initialization.
		USER24_TO_MARKET = Collections.unmodifiableMap(m);
	}
	
	/**
	 * Exact, case-sensitive lookup: "Germany", an unknown code or null all return null.
	 */
	public static Market getByUser24(String code) {
		return USER24_TO_MARKET.get(code);
	}
}
