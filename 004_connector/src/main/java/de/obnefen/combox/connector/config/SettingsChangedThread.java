/*
 * Started by Container.notifySettingsChanged to run the plugin callbacks away from the caller's
 * thread. It reapplies log levels first, then calls settingsChanged on each initialized plugin. A
 * plugin that throws is logged and the others are still notified.
 */
package de.obnefen.combox.connector.config;

import de.obnefen.combox.connector.Plugin;

import java.util.Iterator;

class SettingsChangedThread extends Thread {
    final Container container;

    SettingsChangedThread(Container self, String name) {
        super(name);
        this.container = self;
    }

    @Override
    public void run() {
        LogLevelConfigurer.applyLogLevels(this.container, Container.log);
        Iterator iterator = this.container.plugins.iterator();

        while (iterator.hasNext()) {
            Plugin plugin = (Plugin) iterator.next();

            try {
                plugin.settingsChanged();
            } catch (Throwable e) {
                Container.log.error("Runtime error in settingsChanged() of plugin '{}'", plugin.getClass().getName(), e);
            }
        }

    }
}
