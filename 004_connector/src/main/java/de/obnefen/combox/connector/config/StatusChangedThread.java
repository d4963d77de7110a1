/*
 * Started by Container.notifyStatusChanged to call statusChanged on each initialized plugin away
 * from the caller's thread. Each plugin's name is logged through StatusChangeLogger before its
 * call. An error from one plugin is logged and does not stop the rest, and the order follows the
 * plugins set's own iteration.
 */
package de.obnefen.combox.connector.config;

import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.log.StatusChangeLogger;

import java.util.Iterator;

class StatusChangedThread extends Thread {
    final Container container;

    StatusChangedThread(Container self, String name) {
        super(name);
        this.container = self;
    }

    @Override
    public void run() {
        Iterator iterator = this.container.plugins.iterator();

        while (iterator.hasNext()) {
            Plugin plugin = (Plugin) iterator.next();

            try {
                StatusChangeLogger.debug("Plugin-Name: " + plugin.getClass().getName());
                plugin.statusChanged();
            } catch (Throwable e) {
                Container.log.error("Runtime error in statusChanged() of plugin '{}'", plugin.getClass().getName(), e);
            }
        }

    }
}
