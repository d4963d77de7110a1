package de.obnefen.combox.log;

/**
 * Names the logger whose level the setting log.level.proxy controls.
 */
public class ProxyLogger {
}
