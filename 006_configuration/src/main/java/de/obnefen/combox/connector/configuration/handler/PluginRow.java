/*
 * Holds one plugin status line: bundle name, version and status.
 */
package de.obnefen.combox.connector.configuration.handler;

import de.obnefen.combox.connector.Result2;

class PluginRow {
    public String name;
    public String version;
    public Result2 status;
}
