/*
 * Sorts plugin rows by name with case-sensitive String.compareTo. A non-PluginRow argument throws
 * ClassCastException, and a null name throws.
 */
package de.obnefen.combox.connector.configuration.handler;

import java.util.Comparator;

class PluginRowComparator implements Comparator {
	final PluginStatusHandler handler;

	PluginRowComparator(PluginStatusHandler handler) {
		this.handler = handler;
	}
	
    public int compareByName(PluginRow o1, PluginRow o2) {
        return o1.name.compareTo(o2.name);
    }
    
	@Override
	public int compare(Object o1, Object o2) {
		return compareByName((PluginRow)o1, (PluginRow)o2);
	}
}
