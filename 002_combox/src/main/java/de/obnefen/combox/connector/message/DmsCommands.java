package de.obnefen.combox.connector.message;

import java.util.List;

public class DmsCommands
{
    /**
     * Not initialised, so it stays null until set; check for null before iterating.
     */
    public List<String> commands;

    public String systemName;
    public String dmsName;
    /**
     * The DMS protocol version that answered, e.g. "3.1".
     */
    public String protocolVersion;
}
