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
}
