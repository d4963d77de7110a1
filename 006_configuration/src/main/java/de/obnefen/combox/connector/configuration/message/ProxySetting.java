/*
 * Proxy settings message: type, host, port kept as a string, PAC URL, user and password, plus
 * inherited message lists.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProxySetting
    extends BasicMessage {

    @JsonProperty("type")
    public String type;

    @JsonProperty("host")
    public String host;

    @JsonProperty("port")
    public String port;

    @JsonProperty("pacUrl")
    public String pacUrl;

    @JsonProperty("user")
    public String user;

    @JsonProperty("password")
    public String password;
}
