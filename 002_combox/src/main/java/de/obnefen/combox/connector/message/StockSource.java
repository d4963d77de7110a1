/*
 * Tells whether a StockEntry's stock is held locally or remotely.
 */
package de.obnefen.combox.connector.message;

public enum StockSource
{
    LOCAL,
    REMOTE;

}
