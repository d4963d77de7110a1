/*
 * Holds three fixed string constants: a version string, a DTD name and an ID.
 */
package de.obnefen.combox.connector.dmsvw.message;

public class BBMessage {
    public static final String VERSION = "1.4.0.0";
    public static final String MSG_DTD = "XMLMSG";
    public static final String ID = "COMbox";
}
