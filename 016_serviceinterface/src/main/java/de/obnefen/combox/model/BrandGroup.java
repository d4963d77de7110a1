package de.obnefen.combox.model;

import de.obnefen.combox.support.Brand;

/**
 * The group a brand belongs to: the brands that share one DMS ObneFen code (e.g. the Mercedes-Benz
 * brands), named by that code.
 */
public final class BrandGroup {

	private final String name;

	private BrandGroup(String name) {
		this.name = name;
	}

	public static BrandGroup of(Brand brand) {
		return new BrandGroup(brand.dmsObneFenCode());
	}

	public String name() {
		return name;
	}
}
