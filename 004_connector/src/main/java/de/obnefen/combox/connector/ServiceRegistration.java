package de.obnefen.combox.connector;

import java.util.HashSet;
import java.util.Set;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.Market;

/**
 * One service a plugin offers: the interface it is looked up by, the object behind it, and the
 * brands and markets it serves.
 */
public class ServiceRegistration {
	public Class<?> serviceInterface;
	public Object service;
	public Set<Brand> brands = new HashSet<>();
	public Set<Market> markets = new HashSet<>();
}
