/*
 * Orders plugins ascending by PluginLoader.getPluginPriority, so priorities 3 and 1 sort as 1 then
 * 3. The raw compare casts both arguments to Plugin.
 */
package de.obnefen.combox.connector.config;

import de.obnefen.combox.connector.Plugin;

import java.util.Comparator;

class PluginInitOrderComparator implements Comparator {
    final Container container;

    PluginInitOrderComparator(Container self) {
        this.container = self;
    }

    public int compareByInitOrder(Plugin p1, Plugin p2) {
        int p1Priority = PluginLoader.getPluginPriority(p1);
        int p2Priority = PluginLoader.getPluginPriority(p2);
        return ((Integer) p1Priority).compareTo(p2Priority);
    }

    @Override
    public int compare(Object p1, Object p2) {
        return this.compareByInitOrder((Plugin) p1, (Plugin) p2);
    }
}
