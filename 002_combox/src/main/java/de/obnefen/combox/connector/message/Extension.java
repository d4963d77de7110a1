/*
 * One key/value pair, held in lists by orders and items.
 */
package de.obnefen.combox.connector.message;

public class Extension
{
    public String key;
    public String value;
}
