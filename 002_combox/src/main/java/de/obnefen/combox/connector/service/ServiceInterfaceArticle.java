package de.obnefen.combox.connector.service;

/**
 * One article of a service interface call: its id and the units asked for.
 */
public class ServiceInterfaceArticle {

	private final String id;

	private final Integer units;

	public ServiceInterfaceArticle(String id, Integer units) {
		this.id = id;
		this.units = units;
	}

	public String getId() {
		return id;
	}

	public Integer getUnits() {
		return units;
	}
}
