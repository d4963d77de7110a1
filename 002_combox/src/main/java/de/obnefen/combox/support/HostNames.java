package de.obnefen.combox.support;

import java.net.InetAddress;

public class HostNames {

    /**
     * Returns a description of the host. The description uses
     * the host name and the parent host name, if any.
     * The host name is the local host name, or '(unkown host)'
     * if it can not be determined.
     * The parent host name can be set from the Java system property
     * 'parent.hostname'. If it is set, the description is
     * 'host @ parent', otherwise just the host. 
     * 
     * @return a host description
     */
    public static String getHostDescription() {
        String hostname;
        try {
            hostname = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            hostname = "(unkown host)";
        }
        String parent = System.getProperty("parent.hostname");
        if (parent == null) {
            return hostname;
        } else {
            return hostname + " @ " + parent;
        }
    }

    /**
     * Returns the computer name from the environment variable 'COMPUTERNAME',
     * or the host description if it is not set.
     * 
     * @return a host name
     */
    public static String getComputerName() {
        String computerName = System.getenv("COMPUTERNAME");
        if (computerName == null) {
            return getHostDescription();
        } else {
            return computerName;
        }
    }

}
